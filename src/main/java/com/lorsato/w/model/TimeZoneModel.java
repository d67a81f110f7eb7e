/*
 * Plain holder for three time-zone strings. The constructor stores all three as given, and each
 * getter and setter reads or replaces one field on its own, with no parsing or checks, so an
 * offset string is kept exactly as supplied.
 */
package com.lorsato.w.model;

public class TimeZoneModel {
  
  private String timeZoneId;
  private String timeZone;
  private String timeZoneTimeOffset;
  
  public TimeZoneModel(String _timeZoneId, String _timeZone, String _timeZoneTimeOffset) {
    this.timeZoneId = _timeZoneId;
    this.timeZone = _timeZone;
    this.timeZoneTimeOffset = _timeZoneTimeOffset;
  }
  
  public String getTimeZone() {
    return timeZone;
  }
  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }
  public String getTimeZoneTimeOffset() {
    return timeZoneTimeOffset;
  }
  public void setTimeZoneTimeOffset(String timeZoneTimeOffset) {
    this.timeZoneTimeOffset = timeZoneTimeOffset;
  }

  public String getTimeZoneId() {
    return timeZoneId;
  }

  public void setTimeZoneId(String timeZoneId) {
    this.timeZoneId = timeZoneId;
  }

}
