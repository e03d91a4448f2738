/*
 * Holds one event record: app and instance ids, a timestamp declared as BT_UINT64, event and
 * traffic type strings, a custom event name and a string-to-string property map, under field ids
 * 1, 5, 10, 20, 30, 40 and 50. The nested schema class builds a matching schema once, and the same
 * ids drive the id-based get and set methods, both readers and writeFields, so each field change
 * has to be made in all of them. Reading starts at readFrom, which sends the map to
 * readStringProperties; writing starts at b, which wraps writeFields. New and reset objects hold
 * empty strings, a zero timestamp and an empty map, and equality checks null-ness, lengths, the
 * timestamp and map size before contents.
 */
package app.telemetry.events;

import com.microsoft.b.i;
import com.microsoft.b.k;
import com.microsoft.b.n;
import com.microsoft.b.o;
import com.microsoft.b.r;
import com.microsoft.b.t;
import com.microsoft.b.v;
import com.microsoft.b.x;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class Event implements com.microsoft.b.d_2, com.microsoft.b.e_2 {
  public static class EventSchema {
    public static final k typeKey;
    private static final k appIdKey;
    private static final k instanceIdKey;
    private static final k triggeredTimestampKey;
    private static final k eventTypeKey;
    private static final k trafficTypeKey;
    private static final k customEventNameKey;
    private static final k stringPropertiesKey;
    public static final t schema;
    public static x buildStruct(t schema) {
      x retType = new x();
      retType.a(com.microsoft.b.b_2.BT_STRUCT);
      retType.a(findOrAddType(schema));
      return retType;
    }
    static {
      {
        {
          typeKey = new k();
          typeKey.a("Event");
          typeKey.b("Microsoft.Telemetry.Interfaces.Event");
  
          appIdKey = new k();
          appIdKey.a("AppId");
          instanceIdKey = new k();
          instanceIdKey.a("InstanceId");
          triggeredTimestampKey = new k();
          triggeredTimestampKey.a("TriggeredTimestamp");
          // Only the timestamp key gets this numeric setting; writeFields compares
          // triggeredTimestamp by value against triggeredTimestampKey.f().b().
          triggeredTimestampKey.f().a(0L);
          eventTypeKey = new k();
          eventTypeKey.a("EventType");
          trafficTypeKey = new k();
          trafficTypeKey.a("TrafficType");
          customEventNameKey = new k();
          customEventNameKey.a("CustomEventName");
          stringPropertiesKey = new k();
          stringPropertiesKey.a("StringProperties");
        }
  
        // Every key above is set first because findOrAddType reads them while the half-built
        // schema is passed through buildStruct, before schema.a receives the result.
        schema = new t();
        schema.a(buildStruct(schema));
      }
    }
    /**
     * Returns the index of the entry in schema.b() whose b() is typeKey by reference; otherwise
     * appends a struct with seven fields and returns size - 1, e.g. 0 if the list was empty.
     */
    private static short findOrAddType(t schema) {
      v struct;
      for (short i = 0; i < schema.b().size(); i++) {
        if (schema.b().get(i).b() == typeKey) {
          return i;
        }
      }
      struct = new v();
      schema.b().add(struct);
      
      struct.a(typeKey);
      i field;
      field = new i();
      field.a((short)1);
      field.a(appIdKey);
      field.d().a(com.microsoft.b.b_2.BT_STRING);
      struct.d().add(field);
      field = new i();
      // Ids are spaced out (1, 5, 10 up to 50); only the numbers count, and they must equal the
      // case labels used throughout the class.
      field.a((short)5);
      field.a(instanceIdKey);
      field.d().a(com.microsoft.b.b_2.BT_STRING);
      struct.d().add(field);
      field = new i();
      field.a((short)10);
      field.a(triggeredTimestampKey);
      field.d().a(com.microsoft.b.b_2.BT_UINT64);
      struct.d().add(field);
      field = new i();
      field.a((short)20);
      field.a(eventTypeKey);
      field.d().a(com.microsoft.b.b_2.BT_STRING);
      struct.d().add(field);
      field = new i();
      field.a((short)30);
      field.a(trafficTypeKey);
      field.d().a(com.microsoft.b.b_2.BT_STRING);
      struct.d().add(field);
      field = new i();
      field.a((short)40);
      field.a(customEventNameKey);
      field.d().a(com.microsoft.b.b_2.BT_STRING);
      struct.d().add(field);
      field = new i();
      field.a((short)50);
      field.a(stringPropertiesKey);
      // Field 50 is a BT_MAP; the two fresh x objects attached next are both set to BT_STRING, so
      // keys and values are strings.
      field.d().a(com.microsoft.b.b_2.BT_MAP);
      field.d().b(new x());
      field.d().a(new x());
      field.d().e().a(com.microsoft.b.b_2.BT_STRING);
      field.d().d().a(com.microsoft.b.b_2.BT_STRING);
      struct.d().add(field);
  
      return (short)(schema.b().size() - 1);
    }
  }
  /**
   * Switches on f.c() with the schema ids; id 10 returns the timestamp boxed as a Long, and
   * unknown numbers give null.
   */
  @Override
  public Object a(i f){
    switch (f.c())
    {
    case 1:
      return appId;
    case 5:
      return instanceId;
    case 10:
      return triggeredTimestamp;
    case 20:
      return eventType;
    case 30:
      return trafficType;
    case 40:
      return customEventName;
    case 50:
      return stringProperties;
    default:
      return null;
    }
  }
  /**
   * For id 10, (long)value unboxes a Long, so null throws NullPointerException and any other type
   * ClassCastException; the map cast for id 50 is unchecked, so wrong element types surface only
   * when entries are used. Unknown ids are ignored.
   */
  @Override
  public void a(i f, Object value){
    switch (f.c())
    {
    case 1:
      appId = (String)value;
      break;
    case 5:
      instanceId = (String)value;
      break;
    case 10:
      triggeredTimestamp = (long)value;
      break;
    case 20:
      eventType = (String)value;
      break;
    case 30:
      trafficType = (String)value;
      break;
    case 40:
      customEventName = (String)value;
      break;
    case 50:
      stringProperties = (HashMap<String, String>)value;
      break;
    default:
      break;
    }
  }
  @Override
  public t l() {
    return getSchema();
  }
  public static t getSchema() {
    return EventSchema.schema;
  }
  private String appId;
  
  public final String getAppId() {
    return appId;
  }
  public final void setAppId(String val) {
    appId = val;
  }
  
  private String instanceId;
  
  public final String getInstanceId() {
    return instanceId;
  }
  public final void setInstanceId(String val) {
    instanceId = val;
  }
  
  private long triggeredTimestamp;
  
  public final long getTriggeredTimestamp() {
    return triggeredTimestamp;
  }
  public final void setTriggeredTimestamp(long val) {
    triggeredTimestamp = val;
  }
  
  private String eventType;
  
  public final String getEventType() {
    return eventType;
  }
  public final void setEventType(String val) {
    eventType = val;
  }
  
  private String trafficType;
  
  public final String getTrafficType() {
    return trafficType;
  }
  public final void setTrafficType(String val) {
    trafficType = val;
  }
  
  private String customEventName;
  
  public final String getCustomEventName() {
    return customEventName;
  }
  public final void setCustomEventName(String val) {
    customEventName = val;
  }
  
  private HashMap<String, String> stringProperties;
  
  public final HashMap<String, String> getStringProperties() {
    return stringProperties;
  }
  public final void setStringProperties(HashMap<String, String> val) {
    stringProperties = val;
  }
  
  
  /**
   * Runs n so stringProperties is non-null before any read; readStringProperties puts into it
   * without a null check.
   */
  public Event () {
    n();
  }
  @Override
  public void n() {
  
    reset("Event", "Microsoft.Telemetry.Interfaces.Event");
  }
  /**
   * Strings become "", the timestamp 0, and an existing map is cleared in place rather than
   * replaced, so a reference obtained earlier from getStringProperties sees it emptied too.
   */
  protected void reset(final String className, final String classFullname) {
    appId = "";
    instanceId = "";
    triggeredTimestamp = 0;
    eventType = "";
    trafficType = "";
    customEventName = "";
    if (stringProperties == null)
    {
      stringProperties = new HashMap<String, String>();
    }
    else
    {
      stringProperties.clear();
    }
  
  }
  @Override
  public void a(InputStream input) throws IOException {
    com.microsoft.b.a.g_2.a(input, this);
  }
  @Override
  public void a(InputStream input, com.microsoft.b.e_2 nativeInfo) throws IOException {
    com.microsoft.b.a.g_2.a(input, (t)nativeInfo, this);
  }
  /**
   * obj.t() and obj.u() bracket readFrom, which does no bracketing itself.
   */
  @Override
  public void a(o obj) throws IOException {
    obj.t();
    readFrom(obj);
    obj.u();
  }
  @Override
  public void a(r obj) throws IOException {
    com.microsoft.b.a.g_2.a(this, obj);
  }
  
  
  public void readFrom(o protocol)throws IOException {
    if (protocol.a(n.TAGGED)) {
      // read tagged
      if (readTaggedFields(protocol, false)) {
        com.microsoft.b.a.i.a(protocol);
      }
    } else {
      // read untagged fields in order
      readFields(protocol, false);
    }
  }
  /**
   * Positional read in id order 1, 5, 10, 20, 30, 40, 50, matching writeFields. With
   * CAN_OMIT_FIELDS a true p.x() skips the next field, which keeps its current value; the
   * timestamp is read with p.m(), the map through readStringProperties with BT_MAP as its type.
   */
  protected void readFields(o p, boolean isBase) throws IOException {
    boolean canomit = p.a(n.CAN_OMIT_FIELDS);
    p.a(isBase);
    if (!canomit || !p.x())
    {
      appId = p.f();
    }
    if (!canomit || !p.x())
    {
      instanceId = p.f();
    }
    if (!canomit || !p.x())
    {
      triggeredTimestamp = p.m();
    }
    if (!canomit || !p.x())
    {
      eventType = p.f();
    }
    if (!canomit || !p.x())
    {
      trafficType = p.f();
    }
    if (!canomit || !p.x())
    {
      customEventName = p.f();
    }
    if (!canomit || !p.x())
    {
        readStringProperties(p, com.microsoft.b.b_2.BT_MAP);
    }
  
    p.v();
  }
  /**
   * Ends on a BT_STOP or BT_STOP_BASE header and returns true only for BT_STOP_BASE; id 10 is read
   * through i.i, id 50 hands header.b to readStringProperties, and p.w() follows every field.
   */
  protected boolean readTaggedFields(o p, boolean isBase) throws IOException {
    p.a(isBase);
    o.a_2 header;
    while (true) {
      header = p.a();
      if (header.b == com.microsoft.b.b_2.BT_STOP || header.b == com.microsoft.b.b_2.BT_STOP_BASE) {
        break;
      }
      switch (header.a) {
        case 1:
          appId = com.microsoft.b.a.i.b(p, header.b);
          break;
        case 5:
          instanceId = com.microsoft.b.a.i.b(p, header.b);
          break;
        case 10:
          triggeredTimestamp = com.microsoft.b.a.i.i(p, header.b);
          break;
        case 20:
          eventType = com.microsoft.b.a.i.b(p, header.b);
          break;
        case 30:
          trafficType = com.microsoft.b.a.i.b(p, header.b);
          break;
        case 40:
          customEventName = com.microsoft.b.a.i.b(p, header.b);
          break;
        case 50:
          readStringProperties(p, header.b);
          break;
        default:
          // skip unknown values
          p.a(header.b);
          break;
      }
      p.w();
    }
  
    boolean complete = header.b == com.microsoft.b.b_2.BT_STOP_BASE;
    p.v();
  
    return complete;
  }
  /**
   * Adds to the current map without clearing it, so reading into an object that already has
   * properties merges the two, and a key repeated in the input keeps its last value because
   * HashMap.put replaces. The loop runs h.a times, using h.b for each key and h.c for each value,
   * and p.d() follows; a count of 0 adds nothing.
   */
  private void readStringProperties(o p, com.microsoft.b.b_2 type) throws IOException {
    com.microsoft.b.a.i.b(type, com.microsoft.b.b_2.BT_MAP);
    
    o.c_2 h = p.c();
    for (int iter_stringProperties = 0; iter_stringProperties < h.a; iter_stringProperties++)
    {
      String key = com.microsoft.b.a.i.b(p, h.b);
      String value = com.microsoft.b.a.i.b(p, h.c);
      stringProperties.put(key, value);
    }
    p.d();
  }
  /**
   * writeFields runs between p.e() and p.f(); if p.d() returns a writer, it runs on that writer
   * first and then on p, otherwise only on p.
   */
  @Override
  public void b(r p) throws IOException {
  
    p.e();
    r op = p.d();
  	if(op != null) {
  		writeFields(op, false);
        writeFields(p, false);
  	}
  	else {
  		writeFields(p, false);
  	}
  	
    p.f();
  }
  /**
   * Fields go out in id order, the order readFields expects. Strings pass the omit test only when
   * == to their key's f().e(), a reference comparison, while the primitive timestamp is compared
   * by value with f().b().
   */
  public void writeFields(r p, boolean isBase) throws IOException {
    boolean canomit = p.a(n.CAN_OMIT_FIELDS);
    p.a(EventSchema.typeKey, isBase);
      if (canomit && appId == EventSchema.appIdKey.f().e())
      {
        p.b(com.microsoft.b.b_2.BT_STRING, 1, EventSchema.appIdKey);
      }
      else
      {
        p.a(com.microsoft.b.b_2.BT_STRING, 1, EventSchema.appIdKey);
        p.a(appId);
        p.g();
      }
      if (canomit && instanceId == EventSchema.instanceIdKey.f().e())
      {
        p.b(com.microsoft.b.b_2.BT_STRING, 5, EventSchema.instanceIdKey);
      }
      else
      {
        p.a(com.microsoft.b.b_2.BT_STRING, 5, EventSchema.instanceIdKey);
        p.a(instanceId);
        p.g();
      }
      if (canomit && triggeredTimestamp == EventSchema.triggeredTimestampKey.f().b())
      {
        p.b(com.microsoft.b.b_2.BT_UINT64, 10, EventSchema.triggeredTimestampKey);
      }
      else
      {
        p.a(com.microsoft.b.b_2.BT_UINT64, 10, EventSchema.triggeredTimestampKey);
        p.a(triggeredTimestamp);
        p.g();
      }
      if (canomit && eventType == EventSchema.eventTypeKey.f().e())
      {
        p.b(com.microsoft.b.b_2.BT_STRING, 20, EventSchema.eventTypeKey);
      }
      else
      {
        p.a(com.microsoft.b.b_2.BT_STRING, 20, EventSchema.eventTypeKey);
        p.a(eventType);
        p.g();
      }
      if (canomit && trafficType == EventSchema.trafficTypeKey.f().e())
      {
        p.b(com.microsoft.b.b_2.BT_STRING, 30, EventSchema.trafficTypeKey);
      }
      else
      {
        p.a(com.microsoft.b.b_2.BT_STRING, 30, EventSchema.trafficTypeKey);
        p.a(trafficType);
        p.g();
      }
      if (canomit && customEventName == EventSchema.customEventNameKey.f().e())
      {
        p.b(com.microsoft.b.b_2.BT_STRING, 40, EventSchema.customEventNameKey);
      }
      else
      {
        p.a(com.microsoft.b.b_2.BT_STRING, 40, EventSchema.customEventNameKey);
        p.a(customEventName);
        p.g();
      }
      // Without CAN_OMIT_FIELDS the map is always written, even when empty; with it, only an empty
      // map takes p.b. For example one entry k to v gives p.a(BT_MAP, 50, key), p.a(1, BT_STRING,
      // BT_STRING), "k", "v", p.b(), p.g(). HashMap has no fixed iteration order, so entries may
      // come out in any order.
      if ((!canomit || stringProperties.size() != 0))
      {
        p.a(com.microsoft.b.b_2.BT_MAP, 50, EventSchema.stringPropertiesKey);
        p.a(stringProperties.size(), com.microsoft.b.b_2.BT_STRING, com.microsoft.b.b_2.BT_STRING);
        for (final HashMap.Entry<String, String> entry_stringProperties : stringProperties.entrySet())
        {
          p.a(entry_stringProperties.getKey());
          p.a(entry_stringProperties.getValue());
        }
        p.b();
        p.g();
      }
      else
      {
        p.b(com.microsoft.b.b_2.BT_MAP, 50, EventSchema.stringPropertiesKey);
      }
  
    p.a(isBase);
  }
  /**
   * Null gives false, a non-Event argument throws ClassCastException at the cast, and valuesEqual
   * runs only if sameLengths passes.
   */
  @Override
  public boolean a(Object obj)
  {
    if (obj == null) return false;
  
    Event cast = (Event)obj;
    // First make sure everything can be easily checked
    // has the same length
    if (sameLengths(cast))
    {
      return valuesEqual(cast);
    }
  
    return false;
  }
  /**
   * Besides null-ness and lengths, the timestamp is compared by value and the maps by size, so
   * valuesEqual need not check the timestamp again.
   */
  protected boolean sameLengths(Event secObj)
  {
    boolean considerEqual = true;
  
      considerEqual = (appId == null) == (secObj.appId == null);
      considerEqual = considerEqual && (appId == null || appId.length() == secObj.appId.length());
      considerEqual = considerEqual && (instanceId == null) == (secObj.instanceId == null);
      considerEqual = considerEqual && (instanceId == null || instanceId.length() == secObj.instanceId.length());
      considerEqual = considerEqual && triggeredTimestamp == secObj.triggeredTimestamp;
      considerEqual = considerEqual && (eventType == null) == (secObj.eventType == null);
      considerEqual = considerEqual && (eventType == null || eventType.length() == secObj.eventType.length());
      considerEqual = considerEqual && (trafficType == null) == (secObj.trafficType == null);
      considerEqual = considerEqual && (trafficType == null || trafficType.length() == secObj.trafficType.length());
      considerEqual = considerEqual && (customEventName == null) == (secObj.customEventName == null);
      considerEqual = considerEqual && (customEventName == null || customEventName.length() == secObj.customEventName.length());
      considerEqual = considerEqual && (stringProperties == null) == (secObj.stringProperties == null);
      considerEqual = considerEqual && (stringProperties == null || stringProperties.size() == secObj.stringProperties.size());
  
    return considerEqual;
  }
  /**
   * Relies on sameLengths having passed, so a null field here means the other is null too and can
   * count as a match.
   */
  protected boolean valuesEqual(Event secObj)
  {
    boolean considerEqual = true;
  
      considerEqual = (appId == null || appId.equals(secObj.appId));
      considerEqual = considerEqual && (instanceId == null || instanceId.equals(secObj.instanceId));
      considerEqual = considerEqual && (eventType == null || eventType.equals(secObj.eventType));
      considerEqual = considerEqual && (trafficType == null || trafficType.equals(secObj.trafficType));
      considerEqual = considerEqual && (customEventName == null || customEventName.equals(secObj.customEventName));
      // With sizes already equal, finding each entry of this map present and equal in the other is
      // enough for the maps to match.
      if (considerEqual && stringProperties != null && stringProperties.size() != 0)
      {
          for (HashMap.Entry<String, String> stringProperties_entry : stringProperties.entrySet())
          {
            String expectedValue = stringProperties_entry.getValue();
            String gotValue = secObj.stringProperties.get(stringProperties_entry.getKey());
            // containsKey is needed because get returns null alike for a missing key and for a key
            // mapped to null: {a=null} against {b=null} passes the size and null checks and fails
            // only here.
            considerEqual = considerEqual && secObj.stringProperties.containsKey(stringProperties_entry.getKey());
            considerEqual = considerEqual && (expectedValue == null) == (gotValue == null);
            considerEqual = considerEqual && (expectedValue == null || expectedValue.length() == gotValue.length());
            considerEqual = considerEqual && ((expectedValue == null || expectedValue.equals(gotValue)));
  	        // Stops at the first mismatch, e.g. {a=1} against {a=2} passes the length check and
  	        // fails at the equals test on that entry.
  	        if (!considerEqual) break;
          }
      }
  
    return considerEqual;
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException
  {
  	return a();
  }
  
  @Override
  public com.microsoft.b.d_2 a(com.microsoft.b.v v) {
    return null;
    }
  
  @Override
  public com.microsoft.b.e_2 a() {
    return null;
  }
  
  @Override
  public void a(o p, com.microsoft.b.e_2 native_info) throws IOException
  {
  }
}
