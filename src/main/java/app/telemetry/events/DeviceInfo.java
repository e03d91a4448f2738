/*
 * Holds three strings, maker, model and network provider, as a record with field ids 1, 2 and 4,
 * and builds a matching schema once in the nested schema class's static initializer. Those ids
 * link the schema fields, the id-based get and set methods, both readers and writeFields, so a
 * field change has to be made in each of them alike. Reading starts at readFrom, which picks the
 * tagged header loop or the positional reader; writing starts at b, which wraps writeFields. New
 * and reset objects hold empty strings, and equality checks null-ness and lengths before contents.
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

public class DeviceInfo implements com.microsoft.b.d_2, com.microsoft.b.e_2 {
  public static class DeviceInfoSchema {
    public static final k typeKey;
    private static final k makerKey;
    private static final k modelKey;
    private static final k networkProviderKey;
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
          // Java runs this block in text order, so all four keys exist before schema is built at
          // the end; findOrAddType reads them while that happens.
          typeKey = new k();
          typeKey.a("DeviceInfo");
          typeKey.b("Microsoft.Telemetry.Interfaces.DeviceInfo");
  
          makerKey = new k();
          makerKey.a("Maker");
          modelKey = new k();
          modelKey.a("Model");
          networkProviderKey = new k();
          networkProviderKey.a("NetworkProvider");
  
        }
  
        // The half-built schema is handed to buildStruct, which looks up or appends the DeviceInfo
        // struct in it before schema.a receives the returned struct type.
        schema = new t();
        schema.a(buildStruct(schema));
      }
    }
    /**
     * Scans schema.b() for an entry whose b() is typeKey by reference and returns that index;
     * otherwise appends a struct carrying typeKey and three BT_STRING fields and returns size - 1,
     * e.g. 0 if the list was empty.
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
      // Ids are 1, 2 and 4 with 3 unused; the case labels everywhere else in the class use these
      // same numbers.
      field.a((short)1);
      field.a(makerKey);
      field.d().a(com.microsoft.b.b_2.BT_STRING);
      struct.d().add(field);
      field = new i();
      field.a((short)2);
      field.a(modelKey);
      field.d().a(com.microsoft.b.b_2.BT_STRING);
      struct.d().add(field);
      field = new i();
      field.a((short)4);
      field.a(networkProviderKey);
      field.d().a(com.microsoft.b.b_2.BT_STRING);
      struct.d().add(field);
  
      return (short)(schema.b().size() - 1);
    }
  }
  /**
   * Switches on f.c() with the schema's field ids: 1 gives maker, 2 model, 4 networkProvider, and
   * any other number gives null.
   */
  @Override
  public Object a(i f){
    switch (f.c())
    {
    case 1:
      return maker;
    case 2:
      return model;
    case 4:
      return networkProvider;
    default:
      return null;
    }
  }
  /**
   * Stores value by the same numbering; other numbers are ignored, and a non-String value throws
   * ClassCastException at the cast.
   */
  @Override
  public void a(i f, Object value){
    switch (f.c())
    {
    case 1:
      maker = (String)value;
      break;
    case 2:
      model = (String)value;
      break;
    case 4:
      networkProvider = (String)value;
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
    return DeviceInfoSchema.schema;
  }
  private String maker;
  
  public final String getMaker() {
    return maker;
  }
  public final void setMaker(String val) {
    maker = val;
  }
  
  private String model;
  
  public final String getModel() {
    return model;
  }
  public final void setModel(String val) {
    model = val;
  }
  
  private String networkProvider;
  
  public final String getNetworkProvider() {
    return networkProvider;
  }
  public final void setNetworkProvider(String val) {
    networkProvider = val;
  }
  
  
  public DeviceInfo () {
    n();
  }
  @Override
  public void n() {
  
    reset("DeviceInfo", "Microsoft.Telemetry.Interfaces.DeviceInfo");
  }
  /**
   * Fields become empty strings, not null; this is also what a positional read leaves in any field
   * it skips on a fresh object.
   */
  protected void reset(final String className, final String classFullname) {
    maker = "";
    model = "";
    networkProvider = "";
  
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
  
  
  /**
   * When readTaggedFields returns true, meaning its loop ended on BT_STOP_BASE, one extra call to
   * i.a on the protocol follows.
   */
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
   * Positional read in id order 1, 2, 4, which has to match the order writeFields emits. With
   * CAN_OMIT_FIELDS, a true p.x() before a field skips it, so that field keeps its current value.
   */
  protected void readFields(o p, boolean isBase) throws IOException {
    boolean canomit = p.a(n.CAN_OMIT_FIELDS);
    p.a(isBase);
    if (!canomit || !p.x())
    {
      maker = p.f();
    }
    if (!canomit || !p.x())
    {
      model = p.f();
    }
    if (!canomit || !p.x())
    {
      networkProvider = p.f();
    }
  
    p.v();
  }
  /**
   * header.a is matched against the field ids, and header.b, the type passed on to i.b, is tested
   * for BT_STOP or BT_STOP_BASE to end the loop; p.w() runs after every field, known or unknown.
   * Returns true only for BT_STOP_BASE.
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
          maker = com.microsoft.b.a.i.b(p, header.b);
          break;
        case 2:
          model = com.microsoft.b.a.i.b(p, header.b);
          break;
        case 4:
          networkProvider = com.microsoft.b.a.i.b(p, header.b);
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
   * Emits fields in id order between p.a(typeKey, isBase) and p.a(isBase). With CAN_OMIT_FIELDS, a
   * string that is the same object (== compares references) as its key's f().e() goes through p.b
   * with type, id and key only; any other goes through p.a, the value, then p.g. For example new
   * String("") never passes that == test, so it is written in full.
   */
  public void writeFields(r p, boolean isBase) throws IOException {
    boolean canomit = p.a(n.CAN_OMIT_FIELDS);
    p.a(DeviceInfoSchema.typeKey, isBase);
      if (canomit && maker == DeviceInfoSchema.makerKey.f().e())
      {
        p.b(com.microsoft.b.b_2.BT_STRING, 1, DeviceInfoSchema.makerKey);
      }
      else
      {
        p.a(com.microsoft.b.b_2.BT_STRING, 1, DeviceInfoSchema.makerKey);
        p.a(maker);
        p.g();
      }
      if (canomit && model == DeviceInfoSchema.modelKey.f().e())
      {
        p.b(com.microsoft.b.b_2.BT_STRING, 2, DeviceInfoSchema.modelKey);
      }
      else
      {
        p.a(com.microsoft.b.b_2.BT_STRING, 2, DeviceInfoSchema.modelKey);
        p.a(model);
        p.g();
      }
      if (canomit && networkProvider == DeviceInfoSchema.networkProviderKey.f().e())
      {
        p.b(com.microsoft.b.b_2.BT_STRING, 4, DeviceInfoSchema.networkProviderKey);
      }
      else
      {
        p.a(com.microsoft.b.b_2.BT_STRING, 4, DeviceInfoSchema.networkProviderKey);
        p.a(networkProvider);
        p.g();
      }
  
    p.a(isBase);
  }
  /**
   * Null gives false, and a non-DeviceInfo argument throws ClassCastException at the cast;
   * contents are compared only once sameLengths passes.
   */
  @Override
  public boolean a(Object obj)
  {
    if (obj == null) return false;
  
    DeviceInfo cast = (DeviceInfo)obj;
    // First make sure everything can be easily checked
    // has the same length
    if (sameLengths(cast))
    {
      return valuesEqual(cast);
    }
  
    return false;
  }
  /**
   * Each string must be null on both sides or on neither and, if present, of equal length, so
   * "abc" against "abcd" fails here on 3 vs 4 without any character compare.
   */
  protected boolean sameLengths(DeviceInfo secObj)
  {
    boolean considerEqual = true;
  
      considerEqual = (maker == null) == (secObj.maker == null);
      considerEqual = considerEqual && (maker == null || maker.length() == secObj.maker.length());
      considerEqual = considerEqual && (model == null) == (secObj.model == null);
      considerEqual = considerEqual && (model == null || model.length() == secObj.model.length());
      considerEqual = considerEqual && (networkProvider == null) == (secObj.networkProvider == null);
      considerEqual = considerEqual && (networkProvider == null || networkProvider.length() == secObj.networkProvider.length());
  
    return considerEqual;
  }
  /**
   * Relies on sameLengths having passed: a null field here then means the other is null too, which
   * is why null counts as a match.
   */
  protected boolean valuesEqual(DeviceInfo secObj)
  {
    boolean considerEqual = true;
  
      considerEqual = (maker == null || maker.equals(secObj.maker));
      considerEqual = considerEqual && (model == null || model.equals(secObj.model));
      considerEqual = considerEqual && (networkProvider == null || networkProvider.equals(secObj.networkProvider));
  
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
