/*
 * Holds five string values (ip, city, state, country and postalCode) as a serializable struct and
 * moves them to and from the reader and writer objects passed in. Each value is tied to one field
 * ordinal from 3 to 7. The same number has to appear in the ordinal getter and setter, in both
 * read paths, in writeFields and in registerField, or a value lands in the wrong field. Reading
 * enters through a(o), which wraps readFrom, and readFrom then picks readTaggedFields or the
 * positional readFields. Writing enters through b(r) into writeFields, and the nested
 * GeoLocationSchema builds the single static schema that every instance returns.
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

/**
 * A new instance holds an empty string, not null, in every field, because the constructor runs n()
 * and n() calls initialize.
 */
public class GeoLocation implements com.microsoft.b.d_2, com.microsoft.b.e_2 {
    private String ip;
    public final String getIp() {
        return this.ip;
    }
    public final void setIp(String value) {
        this.ip = value;
    }
    private String city;
    public final String getCity() {
        return this.city;
    }
    public final void setCity(String value) {
        this.city = value;
    }
    private String state;
    public final String getState() {
        return this.state;
    }
    public final void setState(String value) {
        this.state = value;
    }
    private String country;
    public final String getCountry() {
        return this.country;
    }
    public final void setCountry(String value) {
        this.country = value;
    }
    private String postalCode;
    public final String getPostalCode() {
        return this.postalCode;
    }
    public final void setPostalCode(String value) {
        this.postalCode = value;
    }
    /**
     * Looks up a value by the ordinal that field.c() returns: 3 gives ip and 7 gives postalCode.
     * Any other ordinal returns null instead of throwing.
     */
    public Object a(i field) {
        switch (field.c()) {
        case 3:
            return this.ip;
        case 4:
            return this.city;
        case 5:
            return this.state;
        case 6:
            return this.country;
        case 7:
            return this.postalCode;
        default:
            return null;
        }
    }
    /**
     * Stores into the field whose ordinal field.c() returns. An ordinal outside 3 to 7 changes
     * nothing, and a value that is not a String makes the cast throw ClassCastException.
     */
    public void a(i field, Object value) {
        switch (field.c()) {
        case 3:
            this.ip = (String)value;
            break;
        case 4:
            this.city = (String)value;
            break;
        case 5:
            this.state = (String)value;
            break;
        case 6:
            this.country = (String)value;
            break;
        case 7:
            this.postalCode = (String)value;
            break;
        }
    }
    /**
     * Every instance returns the same static schema object from GeoLocationSchema, not one built
     * per object.
     */
    public t l() {
        return GeoLocation.getTypeDescriptor();
    }
    public static t getTypeDescriptor() {
        return GeoLocationSchema.schema;
    }
    public GeoLocation() {
        n();
    }
    public void n() {
        this.initialize("GeoLocation", "Microsoft.Telemetry.Interfaces.GeoLocation");
    }
    /**
     * Sets all five fields to the empty string. In compact mode readFields relies on these
     * starting values for any field it skips.
     */
    protected void initialize(String tableName, String partitionName) {
        this.ip = "";
        this.city = "";
        this.state = "";
        this.country = "";
        this.postalCode = "";
    }
    public void a(java.io.InputStream inputStream) throws java.io.IOException {
        com.microsoft.b.a.g_2.a(inputStream, this);
    }
    /**
     * The cast requires baseRecord to be an instance of t; any other e_2 implementation makes it
     * throw ClassCastException.
     */
    public void a(java.io.InputStream inputStream, com.microsoft.b.e_2 baseRecord) throws java.io.IOException {
        com.microsoft.b.a.g_2.a(inputStream, ((t)baseRecord), this);
    }
    /**
     * Calls reader.t() before readFrom and reader.u() after it. If readFrom throws, reader.u() is
     * not reached.
     */
    public void a(o reader) throws java.io.IOException {
        reader.t();
        this.readFrom(reader);
        reader.u();
    }
    /**
     * When reader.a(n.TAGGED) is true, fields are matched by ordinal; otherwise they are read in
     * declaration order. A true result from readTaggedFields means its loop ended on BT_STOP_BASE,
     * and that triggers one extra call to com.microsoft.b.a.i.a(reader).
     */
    public void readFrom(o reader) throws java.io.IOException {
        if (reader.a(n.TAGGED)) {
            if (this.readTaggedFields(reader, false)) {
                com.microsoft.b.a.i.a(reader);
            }
        }
        else {
            this.readFields(reader, false);
        }
    }
    /**
     * Reads the five values by position, ip first and postalCode last, so this order must match
     * the order writeFields emits. With CAN_OMIT_FIELDS set, reader.x() is asked before each
     * field, and a true answer skips the assignment so the field keeps its current value. Without
     * the flag, && stops on the false bCompact and reader.x() is never called.
     */
    protected void readFields(o reader, boolean bBaseRecord) throws java.io.IOException {
        boolean bCompact = reader.a(n.CAN_OMIT_FIELDS);
        reader.a(bBaseRecord);
        if (!(bCompact && reader.x())) {
            this.ip = reader.f();
        }
        if (!(bCompact && reader.x())) {
            this.city = reader.f();
        }
        if (!(bCompact && reader.x())) {
            this.state = reader.f();
        }
        if (!(bCompact && reader.x())) {
            this.country = reader.f();
        }
        if (!(bCompact && reader.x())) {
            this.postalCode = reader.f();
        }
        reader.v();
    }
    /**
     * Reads headers until one carries BT_STOP or BT_STOP_BASE, switching on the ordinal in
     * header.a and decoding the value using the type in header.b. Take a stream holding (3,
     * BT_STRING), then ordinal 9, then BT_STOP: ip is set, ordinal 9 takes the default branch and
     * assigns nothing, and the method returns false.
     */
    protected boolean readTaggedFields(o reader, boolean bBaseRecord) throws java.io.IOException {
        boolean bHasBaseFields = false;
        reader.a(bBaseRecord);
        o.a_2 header;
        // header is assigned inside the condition, so after the loop ends it still holds the
        // terminating header that is checked below.
        while (((header = reader.a()).b != com.microsoft.b.b_2.BT_STOP) && (header.b != com.microsoft.b.b_2.BT_STOP_BASE)) {
            switch (header.a) {
            case 3:
                this.ip = com.microsoft.b.a.i.b(reader, header.b);
                break;
            case 4:
                this.city = com.microsoft.b.a.i.b(reader, header.b);
                break;
            case 5:
                this.state = com.microsoft.b.a.i.b(reader, header.b);
                break;
            case 6:
                this.country = com.microsoft.b.a.i.b(reader, header.b);
                break;
            case 7:
                this.postalCode = com.microsoft.b.a.i.b(reader, header.b);
                break;
            default:
                reader.a(header.b);
                break;
            }
            // reader.w() follows every header handled in the loop, whether its ordinal is known or
            // not.
            reader.w();
        }
        // This is true only when the loop stopped on BT_STOP_BASE, and readFrom uses the result to
        // decide on its extra call.
        bHasBaseFields = (header.b == com.microsoft.b.b_2.BT_STOP_BASE);
        reader.v();
        return bHasBaseFields;
    }
    public void a(r writer) throws java.io.IOException {
        com.microsoft.b.a.g_2.a(this, writer);
    }
    /**
     * Calls writer.e() first and writer.f() last. When writer.d() returns non-null, writeFields
     * runs against that object and then again against writer. When it returns null, writeFields
     * runs once, against writer.
     */
    public void b(r writer) throws java.io.IOException {
        writer.e();
        r effectiveWriter = writer.d();


        if (effectiveWriter != null) {
            this.writeFields(effectiveWriter, false);
            this.writeFields(writer, false);
        }
        else {
            this.writeFields(writer, false);
        }
        writer.f();
    }
    /**
     * Emits the fields in ordinal order 3 to 7, each paired with the metadata object that
     * registerField gives the same ordinal. The call with GeoLocationSchema.metadata comes before
     * them and writer.a(bBaseRecord) comes after them. A field that is not omitted takes three
     * calls: a header call with BT_STRING and its ordinal, the string value, then writer.g().
     */
    public void writeFields(r writer, boolean bBaseRecord) throws java.io.IOException {
        boolean bCompact = writer.a(n.CAN_OMIT_FIELDS);
        writer.a(GeoLocationSchema.metadata, bBaseRecord);
        // In compact mode a field still holding its default value is written as omitted.
        if (bCompact && (this.ip == GeoLocationSchema.ipMetadata.f().e())) {
            writer.b(com.microsoft.b.b_2.BT_STRING, 3, GeoLocationSchema.ipMetadata);
        }
        else {
            writer.a(com.microsoft.b.b_2.BT_STRING, 3, GeoLocationSchema.ipMetadata);
            writer.a(this.ip);
            writer.g();
        }
        if (bCompact && (this.city == GeoLocationSchema.cityMetadata.f().e())) {
            writer.b(com.microsoft.b.b_2.BT_STRING, 4, GeoLocationSchema.cityMetadata);
        }
        else {
            writer.a(com.microsoft.b.b_2.BT_STRING, 4, GeoLocationSchema.cityMetadata);
            writer.a(this.city);
            writer.g();
        }
        if (bCompact && (this.state == GeoLocationSchema.stateMetadata.f().e())) {
            writer.b(com.microsoft.b.b_2.BT_STRING, 5, GeoLocationSchema.stateMetadata);
        }
        else {
            writer.a(com.microsoft.b.b_2.BT_STRING, 5, GeoLocationSchema.stateMetadata);
            writer.a(this.state);
            writer.g();
        }
        if (bCompact && (this.country == GeoLocationSchema.countryMetadata.f().e())) {
            writer.b(com.microsoft.b.b_2.BT_STRING, 6, GeoLocationSchema.countryMetadata);
        }
        else {
            writer.a(com.microsoft.b.b_2.BT_STRING, 6, GeoLocationSchema.countryMetadata);
            writer.a(this.country);
            writer.g();
        }
        if (bCompact && (this.postalCode == GeoLocationSchema.postalCodeMetadata.f().e())) {
            writer.b(com.microsoft.b.b_2.BT_STRING, 7, GeoLocationSchema.postalCodeMetadata);
        }
        else {
            writer.a(com.microsoft.b.b_2.BT_STRING, 7, GeoLocationSchema.postalCodeMetadata);
            writer.a(this.postalCode);
            writer.g();
        }
        writer.a(bBaseRecord);
    }
    /**
     * Returns false for null. Otherwise other is cast to GeoLocation, so an object of another type
     * throws ClassCastException. The null and length checks run first, and && skips the equals
     * calls when they fail: ip "ab" against "abc" stops at the length check.
     */
    public boolean a(Object other) {
        if (other == null) {
            return false;
        }
        GeoLocation that = ((GeoLocation)other);
        return (this.fieldsLengthEqual(that) && this.fieldsEqual(that));
    }
    /**
     * For each field, both sides must be null, or both must be non-null with equal length.
     */
    protected boolean fieldsLengthEqual(GeoLocation val) {
        return (((((((((((this.ip == null) == (val.ip == null)) && ((this.ip == null) || (this.ip.length() == val.ip.length()))) && ((this.city == null) == (val.city == null))) && ((this.city == null) || (this.city.length() == val.city.length()))) && ((this.state == null) == (val.state == null))) && ((this.state == null) || (this.state.length() == val.state.length()))) && ((this.country == null) == (val.country == null))) && ((this.country == null) || (this.country.length() == val.country.length()))) && ((this.postalCode == null) == (val.postalCode == null))) && ((this.postalCode == null) || (this.postalCode.length() == val.postalCode.length())));
    }
    /**
     * When called after fieldsLengthEqual, as a(Object) does, a null field here means the other
     * side is null too, so only non-null fields need equals.
     */
    protected boolean fieldsEqual(GeoLocation val) {
        return (((((((this.ip == null) || this.ip.equals(val.ip)) && ((this.city == null) || this.city.equals(val.city))) && ((this.state == null) || this.state.equals(val.state))) && ((this.country == null) || this.country.equals(val.country))) && ((this.postalCode == null) || this.postalCode.equals(val.postalCode))));
    }
    public com.microsoft.b.d_2 a(v field) {
        return null;
    }
    public com.microsoft.b.e_2 a() {
        return null;
    }
    public Object clone() throws java.lang.CloneNotSupportedException {
        return this.a();
    }
    public void a(o reader, com.microsoft.b.e_2 baseRecord) throws java.io.IOException {
    }
    public static class GeoLocationSchema {
        /**
         * registerField finds this struct's registry entry by comparing against this object with
         * ==, so the entry is marked by this object's identity, not by its names.
         */
        public static final k metadata;
        private static final k ipMetadata;
        private static final k cityMetadata;
        private static final k stateMetadata;
        private static final k countryMetadata;
        private static final k postalCodeMetadata;
        public static final t schema;
        static {
            metadata = new k();
            metadata.a("GeoLocation");
            metadata.b("Microsoft.Telemetry.Interfaces.GeoLocation");
            ipMetadata = new k();
            ipMetadata.a("Ip");
            cityMetadata = new k();
            cityMetadata.a("City");
            stateMetadata = new k();
            stateMetadata.a("State");
            countryMetadata = new k();
            countryMetadata.a("Country");
            postalCodeMetadata = new k();
            postalCodeMetadata.a("PostalCode");
            // schema must exist before createTypeDef runs because it is passed in as the registry
            // that registerField appends to. The field metadata above must already be set, since
            // registerField reads it.
            schema = new t();
            schema.a(GeoLocationSchema.createTypeDef(GeoLocationSchema.schema));
        }
        /**
         * Returns a descriptor of kind BT_STRUCT whose index points at this struct's entry in
         * registry, and registers the struct on first use.
         */
        public static x createTypeDef(t registry) {
            x descriptor = new x();
            descriptor.a(com.microsoft.b.b_2.BT_STRUCT);
            short index = GeoLocationSchema.registerField(registry);
            descriptor.a(index);
            return descriptor;
        }
        // Returns the index of this struct in the registry, adding its definition first if it is missing.
        private static short registerField(t registry) {
            {
                short i = 0;
                // Entries are compared by reference, so a separate k carrying the same names would
                // not match and would lead to a second entry.
                while (i < registry.b().size()) {
                    if (registry.b().get(i).b() == metadata) {
                        return i;
                    }
                    i++;
                }
            }
            // The new entry is appended before its fields are filled in. Five descriptors then
            // follow, with ordinals 3 to 7 and type BT_STRING, in the same order readFields uses.
            v tableDescriptor = new v();
            registry.b().add(tableDescriptor);
            tableDescriptor.a(metadata);
            {
                i fd = new i();
                fd.a(((short)(3)));
                fd.a(ipMetadata);
                fd.d().a(com.microsoft.b.b_2.BT_STRING);
                tableDescriptor.d().add(fd);
            }
            {
                i fd = new i();
                fd.a(((short)(4)));
                fd.a(cityMetadata);
                fd.d().a(com.microsoft.b.b_2.BT_STRING);
                tableDescriptor.d().add(fd);
            }
            {
                i fd = new i();
                fd.a(((short)(5)));
                fd.a(stateMetadata);
                fd.d().a(com.microsoft.b.b_2.BT_STRING);
                tableDescriptor.d().add(fd);
            }
            {
                i fd = new i();
                fd.a(((short)(6)));
                fd.a(countryMetadata);
                fd.d().a(com.microsoft.b.b_2.BT_STRING);
                tableDescriptor.d().add(fd);
            }
            {
                i fd = new i();
                fd.a(((short)(7)));
                fd.a(postalCodeMetadata);
                fd.d().a(com.microsoft.b.b_2.BT_STRING);
                tableDescriptor.d().add(fd);
            }
            // The entry just appended is last, so size minus one is its index: in an empty list it
            // is 0, and after two earlier entries it is 2.
            return ((short)(registry.b().size() - 1));
        }
    }
}
