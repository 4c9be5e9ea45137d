/*
 * Wraps one JSONObject together with its raw text and a few plain fields (id, status, message,
 * name). Reads through getString and getLong swallow JSONException and return "" instead, so
 * callers test for empty strings rather than catch exceptions. Raw text and JSON are synced only
 * on demand: parseRaw builds the JSON from raw, toRaw writes the JSON back to raw, and toString
 * returns raw.
 */
package com.dalbeto.esalesmustika.scope.data;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRecord {

  private int id;
  /**
   * Stays -1 until setStatus is called.
   */
  private int status = -1;
  private String message = "";

  private String name = "";
  private String description = "";
  private String note = "";
  private String reference = "";

  private String raw = "";
  private JSONObject json = null;

  public JsonRecord() {
    json = new JSONObject();
  }

  /**
   * Invalid raw text gives an empty record, so later getString or getLong calls return "".
   */
  public JsonRecord(String raw) {
    this.raw = raw;

    try {
      parseRaw();
    }
    catch (JSONException ex) {
      json = new JSONObject();
    }
  }

  public JsonRecord(JSONObject json) {
    this.json = json;
  }


  public JSONObject getJson() {
    return this.json;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setMessage(String message) {
    this.message = message == null ? "" : message;
  }

  public int getStatus() {
    return this.status;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getId() {
    return this.id;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** The name the record is shown by, e.g. in a spinner. */
  public String getLabel() {
    return this.name;
  }

  /**
   * Any JSONException from the lookup, such as for an absent key, yields "".
   */
  public String getString(String name) {
    String result = "";
    try {
      result = this.json.getString(name);
    }
    catch (JSONException ex) {
    }

    return result;
  }

  public String getMessage() {
    return this.message;
  }

  /**
   * The value comes back as decimal text, e.g. 42 gives "42"; a missing or non-numeric value gives
   * "".
   */
  public String getLong(String name) {
    String result = "";
    try {
      result = String.valueOf(this.json.getLong(name));
    }
    catch (JSONException ex) {
    }
    return result;
  }

  /**
   * Replaces the JSON but leaves raw untouched, so toString still returns the earlier text until
   * toRaw is called.
   */
  public JsonRecord parse(String rawString) throws JSONException {
    this.json = new JSONObject(rawString);

    return this;
  }

  public String getRaw() {
    return this.raw;
  }

  public JsonRecord parseRaw() throws JSONException {
    this.json = new JSONObject(this.raw);

    return this;
  }

  public JsonRecord toRaw() {
    this.raw = this.json.toString();

    return this;
  }

  /**
   * A record built from a JSONObject has raw "" until toRaw is called, so it prints as empty.
   */
  @Override
  public String toString() {
    return  raw;
  }


}
