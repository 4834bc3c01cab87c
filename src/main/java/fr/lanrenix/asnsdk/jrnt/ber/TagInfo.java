package fr.lanrenix.asnsdk.jrnt.ber;

import fr.lanrenix.asnsdk.japi.BerTagOcc;

public class TagInfo {

    protected byte[] tag;

    protected int position; // position in the buffer

    protected int tlLength;

    protected int endPosition; // position of the end of the encoding for this tag

    protected boolean lengthIsIndefinite;

    protected int occurence;

    /**
     * Takes tag and occurrence from the BerTagOcc. Positions and tlLength start at zero and
     * lengthIsIndefinite starts false until set.
     */
    public TagInfo(BerTagOcc berTagOcc) {
        tag = berTagOcc.tag;
        occurence = berTagOcc.occ;
        lengthIsIndefinite = false;
        tlLength = 0;
        position = 0; // position in the buffer
        endPosition = 0; // position of the end of the encoding for this tag
    }

}
