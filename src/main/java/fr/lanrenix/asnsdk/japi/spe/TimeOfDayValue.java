/*
 * Holds a local time of day as hour, minute and second, kept in the inherited value field as an
 * ISO8601TimeHMSLValue or left null while no time is set. Text goes in and out through the
 * IISO8601TimeSupport service that ConfigurationManager returns for id 24, looked up again on each
 * call; that service parses straight into this object or formats it. The asn-prefixed getters give
 * hour, minute and second from the held value, while the time-difference and fraction getters
 * always throw, since this type carries neither.
 */
package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeHMSValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeHMValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeOfDayValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHMSLValue;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IType;

      public class TimeOfDayValue
      extends ISO8601TimeOfDayValue
      {
         /**
          * Leaves value null, so getHour, getMinute and getSecond return -1 and
          * asnGetTimeOfDayType returns 0 until a time is set.
          */
         public TimeOfDayValue() {}
         
         /**
          * The service is fetched here, not cached, so whichever service is configured at
          * construction time does the parse; it fills this object in place, and any
          * InvalidValueException it raises passes to the caller.
          */
         public TimeOfDayValue(final String value) throws InvalidValueException {
            final IISO8601TimeSupport service =
                  (IISO8601TimeSupport) ConfigurationManager.getService(
                        (short) 24);

            service.parseStringToTimeOfDay(value, this);
         }

         /**
          * Builds the held time directly, with no service lookup and no parsing.
          */
         public TimeOfDayValue(final int hour, final int minute, final int second) {
            this.value = new ISO8601TimeHMSLValue(hour, minute, second);
         }

         /**
          * Same parse as the String constructor, applied to an existing object: the service writes
          * the parsed time into this.
          */
         public void setStringValue(final String value)
            throws InvalidValueException
         {
            final IISO8601TimeSupport service =
                  (IISO8601TimeSupport) ConfigurationManager.getService(
                        (short) 24);
            service.parseStringToTimeOfDay(value, this);
         }

         public void setHMSValue(final int hour, final int minute, final int second)
            throws InvalidValueException
         {
            // The first set allocates a new time; later sets call setHMS on the object already
            // held, so the field keeps the same reference and any other holder of that object sees
            // the change. The cast relies on the held value being an ISO8601TimeHMSLValue, which
            // the int constructor, this method and setTimeOfDayValue all store.
            if (this.value == null) {
               this.value = new ISO8601TimeHMSLValue(hour, minute, second);
            } else {
               ((ISO8601TimeHMSLValue) this.value).setHMS(hour, minute, second);
            }
         }

         /**
          * Delegates formatting to the service under id 24, the same id the parsing methods use.
          */
         public String getStringValue() throws InvalidValueException {
            final IISO8601TimeSupport service =
                  (IISO8601TimeSupport) ConfigurationManager.getService(
                        (short) 24);

            return service.timeOfDayToString(this);
         }

         /**
          * Returns -1 when no time is held, so a caller must test for -1 before using the result
          * as an hour; getMinute and getSecond follow the same rule.
          */
         public long getHour() {
            return this.value != null ? ((ISO8601TimeHMSLValue) this.value).getHour() : -1L;
         }

         public long getMinute() {
            return this.value != null ? ((ISO8601TimeHMSLValue) this.value).getMinute() : -1L;
         }

         public long getSecond() {
            return this.value != null ? ((ISO8601TimeHMSLValue) this.value).getSecond() : -1L;
         }

         public void setTimeOfDayValue(final AbstractTimeOfDayValue hmsValue) {
            // A null argument also fails this instanceof test and is rejected, so this method
            // cannot clear the value; the check keeps the ISO8601TimeHMSLValue casts in
            // setHMSValue and the getters valid.
            if (!(hmsValue instanceof ISO8601TimeHMSLValue)) {
               throw new IllegalArgumentException(
                     "The parameter must be a local hour-minute-second time value.");
            }
            // Stores the caller's object itself, so later changes made through that reference, or
            // through setHMSValue, are shared by both.
            this.value = hmsValue;
            
         }

         public boolean asnIsNature(final short nature) {
            return nature == IType.NATURE_TIME_OF_DAY;
         }

         public byte asnGetTimeType(final Context context) {
            return 2;
         }

         /**
          * Gives 23 when a time is held and 0 when none is, so the result also tells whether a
          * time is present.
          */
         public byte asnGetTimeOfDayType(final Context context) {
            return this.value != null
                  ? (byte) 23
                  : (byte) 0;
         }

         /**
          * Always throws, with context.valuePath locating the value, because a local time of day
          * holds no offset; asnGetDiffHour and asnGetDiffMinute do the same.
          */
         public boolean asnIsDiffNegative(final Context context) throws InvalidValueException {
            throw new InvalidValueException(
                  "time difference absent from the time of day value.",
                  context.valuePath);
         }

         public int asnGetDiffHour(final Context context) throws InvalidValueException {
            throw new InvalidValueException(
                  "time difference absent from the time of day value.",
                  context.valuePath);
         }

         public int asnGetDiffMinute(final Context context) throws InvalidValueException {
            throw new InvalidValueException(
                  "time difference absent from the time of day value.",
                  context.valuePath);
         }

         /**
          * Always throws, like asnGetFractionDigits, since the time held here has no fractional
          * part.
          */
         public long asnGetFraction(final Context context) throws InvalidValueException {
            throw new InvalidValueException(
                  "fraction absent from the time of day value.",
                  context.valuePath);
         }

         public int asnGetFractionDigits(final Context context) throws InvalidValueException {
            throw new InvalidValueException(
                  "fraction absent from the time of day value.",
                  context.valuePath);
         }

         public int asnGetHour(final Context context) throws InvalidValueException {
            // checkValuePresence runs before value is dereferenced, because value stays null until
            // a time is set; asnGetMinute and asnGetSecond keep the same order.
            ISO8601TimeValue.checkValuePresence(context, this.value);
            return this.value.getHour();
         }

         public int asnGetMinute(final Context context) throws InvalidValueException {
            ISO8601TimeValue.checkValuePresence(context, this.value);
            return ((AbstractTimeHMValue) this.value).getMinute();
         }

         public int asnGetSecond(final Context context) throws InvalidValueException {
            ISO8601TimeValue.checkValuePresence(context, this.value);
            return ((AbstractTimeHMSValue) this.value).getSecond();
         }

         public void asnSetHFnL(
               final Context context,
               final int hour,
               final long fraction,
               final int fractionDigits)
         {
         }

         public void asnSetHFnLD(
               final Context context, 
               final int hour,
               final long fraction, 
               final int fractionDigits,
               final boolean diffNegative,
               final int diffHour,
               final int diffMinute)
         {
         }

         public void asnSetHFnZ(
               final Context context,
               final int hour,
               final long fraction,
               final int fractionDigits)
         {
         }

         public void asnSetHL(final Context context, final int hour) {
         }

         public void asnSetHLD(
               final Context context,
               final int hour,
               final boolean diffNegative,
               final int diffHour,
               final int diffMinute)
         {
         }

         public void asnSetHMFnL(
               final Context context,
               final int hour,
               final int minute,
               final long fraction,
               final int fractionDigits)
         {
         }

         public void asnSetHMFnLD(
               final Context context,
               final int hour,
               final int minute,
               final long fraction,
               final int fractionDigits,
               final boolean diffNegative,
               final int diffHour,
               final int diffMinute)
         {
         }

         public void asnSetHMFnZ(
               final Context context,
               final int hour,
               final int minute,
               final long fraction,
               final int fractionDigits)
         {
         }

         public void asnSetHML(
               final Context context,
               final int hour,
               final int minute)
         {
         }

         public void asnSetHMLD(
               final Context context, 
               final int hour,
               final int minute,
               final boolean diffNegative,
               final int diffHour,
               final int diffMinute)
         {
         }

         public void asnSetHMSFnL(
               final Context context,
               final int hour,
               final int minute,
               final int second,
               final long fraction,
               final int fractionDigits)
         {
         }

         public void asnSetHMSFnLD(
               final Context context, 
               final int hour,
               final int minute,
               final int second,
               final long fraction,
               final int fractionDigits,
               final boolean diffNegative,
               final int diffHour,
               final int diffMinute)
         {
         }

         public void asnSetHMSFnZ(
               final Context context,
               final int hour,
               final int minute,
               final int second,
               final long fraction,
               final int fractionDigits)
         {
         }

         public void asnSetHMSLD(
               final Context context, 
               final int hour,
               final int minute,
               final int second,
               final boolean diffNegative,
               final int diffHour,
               final int diffMinute)
         {
         }

         public void asnSetHMSZ(
               final Context context,
               final int hour,
               final int minute,
               final int second)
         {
         }

         public void asnSetHMZ(
               final Context context,
               final int hour,
               final int minute)
         {
         }

         public void asnSetHZ(final Context context, final int hour) {
         }
      }
