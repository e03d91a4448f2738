/*
 * Holds three string values (platform, majorVersion and fullVersion) as a serializable struct and
 * moves them to and from the reader and writer objects passed in. Each value is tied to a field
 * ordinal from 1 to 3. That number has to agree across the ordinal getter and setter, both read
 * paths, writeFields and registerField. Reading enters through a(o) and readFrom, which picks the
 * tagged or positional path. Writing enters through b(r) into writeFields, and PlatformInfoSchema
 * supplies one static schema that every instance returns.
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
 * The constructor runs n(), which calls initialize, so a new instance starts with empty strings
 * rather than nulls.
 */
public class PlatformInfo  implements com.microsoft.b.d_2, com.microsoft.b.e_2 {
    private String platform;
    public final String getPlatform() {
        return this.platform;
    }
    public final void setPlatform(String value) {
        this.platform = value;
    }
    private String majorVersion;
    public final String getMajorVersion() {
        return this.majorVersion;
    }
    public final void setMajorVersion(String value) {
        this.majorVersion = value;
    }
    private String fullVersion;
    public final String getFullVersion() {
        return this.fullVersion;
    }
    public final void setFullVersion(String value) {
        this.fullVersion = value;
    }
    /**
     * Maps field.c() to a value: 1 is platform, 2 is majorVersion and 3 is fullVersion. Any other
     * ordinal yields null.
     */
    public Object a(i field) {
        switch (field.c()) {
        case 1:
            return this.platform;
        case 2:
            return this.majorVersion;
        case 3:
            return this.fullVersion;
        default:
            return null;
        }
    }
    /**
     * An ordinal other than 1, 2 or 3 is ignored. A non-String value makes the cast throw
     * ClassCastException.
     */
    public void a(i field, Object value) {
        switch (field.c()) {
        case 1:
            this.platform = (String)value;
            break;
        case 2:
            this.majorVersion = (String)value;
            break;
        case 3:
            this.fullVersion = (String)value;
            break;
        }
    }
    /**
     * Returns the shared static schema, so all instances hand back the same object.
     */
    public t l() {
        return PlatformInfo.getTypeDescriptor();
    }
    public static t getTypeDescriptor() {
        return PlatformInfoSchema.schema;
    }
    public PlatformInfo() {
        n();
    }
    public void n() {
        this.initialize("PlatformInfo", "Microsoft.Telemetry.Interfaces.PlatformInfo");
    }
    /**
     * Resets all three fields to the empty string, and these are the values a compact positional
     * read leaves in any field it skips.
     */
    protected void initialize(String tableName, String partitionName) {
        this.platform = "";
        this.majorVersion = "";
        this.fullVersion = "";
    }
    public void a(java.io.InputStream inputStream) throws java.io.IOException {
        com.microsoft.b.a.g_2.a(inputStream, this);
    }
    /**
     * baseRecord must be an instance of t, or the cast throws ClassCastException.
     */
    public void a(java.io.InputStream inputStream, com.microsoft.b.e_2 baseRecord) throws java.io.IOException {
        com.microsoft.b.a.g_2.a(inputStream, ((t)baseRecord), this);
    }
    /**
     * reader.t() runs before readFrom and reader.u() after it, and an exception from readFrom
     * skips reader.u().
     */
    public void a(o reader) throws java.io.IOException {
        reader.t();
        this.readFrom(reader);
        reader.u();
    }
    /**
     * reader.a(n.TAGGED) selects matching by ordinal; otherwise values are read by position. When
     * the tagged loop ends on BT_STOP_BASE, com.microsoft.b.a.i.a(reader) is called once more.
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
     * Reads platform, then majorVersion, then fullVersion, in the same order writeFields writes
     * them. With CAN_OMIT_FIELDS set, a true result from reader.x() skips that field, leaving its
     * earlier value in place.
     */
    protected void readFields(o reader, boolean bBaseRecord) throws java.io.IOException {
        boolean bCompact = reader.a(n.CAN_OMIT_FIELDS);
        reader.a(bBaseRecord);
        if (!(bCompact && reader.x())) {
            this.platform = reader.f();
        }
        if (!(bCompact && reader.x())) {
            this.majorVersion = reader.f();
        }
        if (!(bCompact && reader.x())) {
            this.fullVersion = reader.f();
        }
        reader.v();
    }
    /**
     * Loops over headers until BT_STOP or BT_STOP_BASE, picking the field by header.a and decoding
     * with header.b. For headers (2, BT_STRING), (5, some type) and then BT_STOP, only
     * majorVersion changes, ordinal 5 falls to the default branch, and false is returned.
     */
    protected boolean readTaggedFields(o reader, boolean bBaseRecord) throws java.io.IOException {
        boolean bHasBaseFields = false;
        reader.a(bBaseRecord);
        o.a_2 header;
        // The assignment inside the condition keeps the terminating header in scope for the check
        // after the loop.
        while (((header = reader.a()).b != com.microsoft.b.b_2.BT_STOP) && (header.b != com.microsoft.b.b_2.BT_STOP_BASE)) {
            switch (header.a) {
            case 1:
                this.platform = com.microsoft.b.a.i.b(reader, header.b);
                break;
            case 2:
                this.majorVersion = com.microsoft.b.a.i.b(reader, header.b);
                break;
            case 3:
                this.fullVersion = com.microsoft.b.a.i.b(reader, header.b);
                break;
            default:
                reader.a(header.b);
                break;
            }
            // reader.w() runs after every header the loop handles, including ones with unknown
            // ordinals.
            reader.w();
        }
        // True only for a BT_STOP_BASE terminator, which is what makes readFrom make its extra
        // call.
        bHasBaseFields = (header.b == com.microsoft.b.b_2.BT_STOP_BASE);
        reader.v();
        return bHasBaseFields;
    }
    public void a(r writer) throws java.io.IOException {
        com.microsoft.b.a.g_2.a(this, writer);
    }
    /**
     * writer.e() comes first and writer.f() last. A non-null writer.d() result makes writeFields
     * run against it and then against writer; a null result gives a single run against writer.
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
     * Writes ordinals 1 to 3 in order, each with the metadata that registerField attaches to the
     * same ordinal, between the call with PlatformInfoSchema.metadata and writer.a(bBaseRecord). A
     * field that is written takes a header call, its string, then writer.g().
     */
    public void writeFields(r writer, boolean bBaseRecord) throws java.io.IOException {
        boolean bCompact = writer.a(n.CAN_OMIT_FIELDS);
        writer.a(PlatformInfoSchema.metadata, bBaseRecord);
        // In compact mode a field still holding its default value is written as omitted.
        if (bCompact && (this.platform == PlatformInfoSchema.platformMetadata.f().e())) {
            writer.b(com.microsoft.b.b_2.BT_STRING, 1, PlatformInfoSchema.platformMetadata);
        }
        else {
            writer.a(com.microsoft.b.b_2.BT_STRING, 1, PlatformInfoSchema.platformMetadata);
            writer.a(this.platform);
            writer.g();
        }
        if (bCompact && (this.majorVersion == PlatformInfoSchema.majorVersionMetadata.f().e())) {
            writer.b(com.microsoft.b.b_2.BT_STRING, 2, PlatformInfoSchema.majorVersionMetadata);
        }
        else {
            writer.a(com.microsoft.b.b_2.BT_STRING, 2, PlatformInfoSchema.majorVersionMetadata);
            writer.a(this.majorVersion);
            writer.g();
        }
        if (bCompact && (this.fullVersion == PlatformInfoSchema.fullVersionMetadata.f().e())) {
            writer.b(com.microsoft.b.b_2.BT_STRING, 3, PlatformInfoSchema.fullVersionMetadata);
        }
        else {
            writer.a(com.microsoft.b.b_2.BT_STRING, 3, PlatformInfoSchema.fullVersionMetadata);
            writer.a(this.fullVersion);
            writer.g();
        }
        writer.a(bBaseRecord);
    }
    /**
     * null gives false, and a non-PlatformInfo object throws ClassCastException at the cast. If
     * platform lengths differ, say "x" against "xy", the result is false before any equals call.
     */
    public boolean a(Object other) {
        if (other == null) {
            return false;
        }
        PlatformInfo that = ((PlatformInfo)other);
        return (this.fieldsLengthEqual(that) && this.fieldsEqual(that));
    }
    /**
     * Each field must be null on both sides, or non-null on both with the same length.
     */
    protected boolean fieldsLengthEqual(PlatformInfo val) {
        return (((((((this.platform == null) == (val.platform == null)) && ((this.platform == null) || (this.platform.length() == val.platform.length()))) && ((this.majorVersion == null) == (val.majorVersion == null))) && ((this.majorVersion == null) || (this.majorVersion.length() == val.majorVersion.length()))) && ((this.fullVersion == null) == (val.fullVersion == null))) && ((this.fullVersion == null) || (this.fullVersion.length() == val.fullVersion.length())));
    }
    /**
     * After fieldsLengthEqual has passed, a null field here is null on both sides, so skipping
     * equals for it is enough.
     */
    protected boolean fieldsEqual(PlatformInfo val) {
        return (((((this.platform == null) || this.platform.equals(val.platform)) && ((this.majorVersion == null) || this.majorVersion.equals(val.majorVersion))) && ((this.fullVersion == null) || this.fullVersion.equals(val.fullVersion))));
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
    public static class PlatformInfoSchema {
        /**
         * registerField identifies this struct's entry by reference equality with this object.
         */
        public static final k metadata;
        private static final k platformMetadata;
        private static final k majorVersionMetadata;
        private static final k fullVersionMetadata;
        public static final t schema;
        static {
            metadata = new k();
            metadata.a("PlatformInfo");
            metadata.b("Microsoft.Telemetry.Interfaces.PlatformInfo");
            platformMetadata = new k();
            platformMetadata.a("Platform");
            majorVersionMetadata = new k();
            majorVersionMetadata.a("MajorVersion");
            fullVersionMetadata = new k();
            fullVersionMetadata.a("FullVersion");
            // schema is created before createTypeDef because it is the registry being filled, and
            // the field metadata above must already be set because registerField reads it.
            schema = new t();
            schema.a(PlatformInfoSchema.createTypeDef(PlatformInfoSchema.schema));
        }
        /**
         * Builds a BT_STRUCT descriptor carrying this struct's index in registry, adding the
         * struct on first use.
         */
        public static x createTypeDef(t registry) {
            x descriptor = new x();
            descriptor.a(com.microsoft.b.b_2.BT_STRUCT);
            short index = PlatformInfoSchema.registerField(registry);
            descriptor.a(index);
            return descriptor;
        }
        // Returns the index of this struct in the registry, adding its definition first if it is missing.
        private static short registerField(t registry) {
            {
                short i = 0;
                // The == comparison matches only this exact metadata object, so repeated calls
                // with one registry return the same index without adding a duplicate.
                while (i < registry.b().size()) {
                    if (registry.b().get(i).b() == metadata) {
                        return i;
                    }
                    i++;
                }
            }
            // The entry joins the list first and then gets three BT_STRING field descriptors, with
            // ordinals 1 to 3 in reading order.
            v tableDescriptor = new v();
            registry.b().add(tableDescriptor);
            tableDescriptor.a(metadata);
            {
                i fd = new i();
                fd.a(((short)(1)));
                fd.a(platformMetadata);
                fd.d().a(com.microsoft.b.b_2.BT_STRING);
                tableDescriptor.d().add(fd);
            }
            {
                i fd = new i();
                fd.a(((short)(2)));
                fd.a(majorVersionMetadata);
                fd.d().a(com.microsoft.b.b_2.BT_STRING);
                tableDescriptor.d().add(fd);
            }
            {
                i fd = new i();
                fd.a(((short)(3)));
                fd.a(fullVersionMetadata);
                fd.d().a(com.microsoft.b.b_2.BT_STRING);
                tableDescriptor.d().add(fd);
            }
            // The newly appended entry is last: with one earlier entry the list size is 2, and 1
            // is returned.
            return ((short)(registry.b().size() - 1));
        }
    }
}
