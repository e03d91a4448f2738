/*
 * Holds the five string values of a telemetry user record (muid, puid, anid, market, locale) and
 * moves them between this object and protocol streams. Each value has a fixed numeric field id.
 * The same ids drive the generic get and set by field descriptor, the tagged reader, the writer
 * and the schema built in the nested Schema class. Reading takes one of two paths: when the
 * protocol reports TAGGED, fields arrive with id and type headers until a stop marker; otherwise
 * they are read by position. Equality compares nullness and lengths first, then full string
 * contents.
 */
package app.telemetry.events;

import com.microsoft.b.b_2;
import com.microsoft.b.d_2;
import com.microsoft.b.e_2;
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

public class UserInfo implements d_2, e_2 {

    @Override
    public Object clone() throws CloneNotSupportedException {
        return a();
    }

    @Override
    public d_2 a(v container) {
        return null;
    }

    @Override
    public e_2 a() {
        return null;
    }

    /**
     * Every field is a String with a fixed id used throughout: muid 0x0001, puid 0x0002, anid
     * 0x0003, market 0x000a, locale 0x000b. Ids 4 through 9 are not used, so a new field needs an
     * unused id in every switch and in ensureField alike.
     */
    private String muid;

    public final String getMuid() {
        return this.muid;
    }

    public final void setMuid(final String value) {
        this.muid = value;
    }

    private String puid;

    public final String getPuid() {
        return this.puid;
    }

    public final void setPuid(final String value) {
        this.puid = value;
    }

    private String anid;

    public final String getAnid() {
        return this.anid;
    }

    public final void setAnid(final String value) {
        this.anid = value;
    }

    private String market;

    public final String getMarket() {
        return this.market;
    }

    public final void setMarket(final String value) {
        this.market = value;
    }

    private String locale;

    public final String getLocale() {
        return this.locale;
    }

    public final void setLocale(final String value) {
        this.locale = value;
    }

    @Override
    public Object a(final i fieldInfo) {
        // The field is looked up by the id from fieldInfo.c(). An id outside the five known ones
        // falls to the default and yields null, which a caller cannot tell apart from a field that
        // holds null.
        switch (fieldInfo.c()) {
            case 0x0001:
                return this.muid;

            case 0x0002:
                return this.puid;

            case 0x0003:
                return this.anid;

            case 0x000a:
                return this.market;

            case 0x000b:
                return this.locale;

            default:
                break;
        }

        return null;
    }

    @Override
    public void a(final i fieldInfo, final Object value) {
        // Dispatches on the same ids as the getter. The cast means a non-String value for a known
        // id throws ClassCastException. Any value for an unknown id, including null, is ignored.
        switch (fieldInfo.c()) {
            case 0x0001:
                this.muid = (String)value;
                break;

            case 0x0002:
                this.puid = (String)value;
                break;

            case 0x0003:
                this.anid = (String)value;
                break;

            case 0x000a:
                this.market = (String)value;
                break;

            case 0x000b:
                this.locale = (String)value;
                break;

            default:
                break;
        }

    }

    @Override
    public t l() {
        // Every instance reports the one shared schema, which the nested Schema class builds once.
        return getSchema();

    }

    public static t getSchema() {
        return Schema.schema;
    }

    public UserInfo() {
        // Construction goes through n() and initFields, so a new instance starts with every field
        // set to the empty string rather than null.
        n();

    }

    @Override
    public void n() {
        initFields("UserInfo", "Microsoft.Telemetry.Interfaces.UserInfo");
    }

    protected void initFields(final String shortName, final String runtimeName) {
        this.muid = "";
        this.puid = "";
        this.anid = "";
        this.market = "";
        this.locale = "";
    }

    @Override
    public void a(final InputStream inputStream) throws IOException  {
        // Reading from a raw stream is delegated to com.microsoft.b.a.g_2, which receives this
        // instance to fill.
        com.microsoft.b.a.g_2.a(inputStream, this);
    }

    @Override
    public void a(final InputStream inputStream, final e_2 template)
            throws IOException {
        // The template is cast to t, so it must be a t instance or the cast throws
        // ClassCastException.
        com.microsoft.b.a.g_2.a(inputStream, (t)template, this);
    }

    @Override
    public void a(final o protocol) throws IOException {
        // t() before and u() after bracket the tagged-or-positional read. A caller that invokes
        // readTagged directly gets neither call.
        protocol.t();

        readTagged(protocol);

        protocol.u();
    }

    public void readTagged(final o protocol) throws IOException  {
        // Without TAGGED support the fields carry no ids, so the positional readFields path is
        // taken. Otherwise readTaggedFields runs, and com.microsoft.b.a.i.a is called on the
        // protocol only when that read stopped on BT_STOP_BASE.
        if (!protocol.a(n.TAGGED)) {
            readFields(protocol, false);
        } else if (readTaggedFields(protocol, false)) {
            com.microsoft.b.a.i.a(protocol);
        }
    }

    protected void readFields(
            final o protocol,
            final boolean includesTypeTokens) throws IOException {

        // When onWire is false, every field is read unconditionally. When it is true, any x() call
        // that returns true leaves that field with its prior value, normally the empty-string
        // default.
        final boolean onWire = protocol.a(n.CAN_OMIT_FIELDS);
        protocol.a(includesTypeTokens);

        if (!onWire || !protocol.x()) {
            // Fields are read by position with no id, in the same order writeFields emits them:
            // muid, puid, anid, market, locale. Reordering either method alone would put values in
            // the wrong fields.
            this.muid = protocol.f();
        }

        if (!onWire || !protocol.x()) {
            this.puid = protocol.f();
        }

        if (!onWire || !protocol.x()) {
            this.anid = protocol.f();
        }

        if (!onWire || !protocol.x()) {
            this.market = protocol.f();
        }

        if (!onWire || !protocol.x()) {
            this.locale = protocol.f();
        }

        // protocol.v() is called once after the last field, on both the positional and the tagged
        // read path.
        protocol.v();
    }

    protected boolean readTaggedFields(
            final o protocol,
            final boolean includesTypeTokens) throws IOException {

        protocol.a(includesTypeTokens);
        boolean more = false;
        o.a_2 field = null;
        do {
            // Each iteration reads a header whose a is the field id and b its type. A BT_STOP or
            // BT_STOP_BASE header ends the loop before any value is read.
            field = protocol.a();
            if (field.b == b_2.BT_STOP
             || field.b == b_2.BT_STOP_BASE) {
                break;
            }
            switch (field.a) {
                case 0x0001:
                        // com.microsoft.b.a.i.b receives the wire type field.b together with the
                        // protocol and produces the String stored in this field.
                        this.muid = com.microsoft.b.a.i.b(protocol, field.b);
                    break;

                case 0x0002:
                        this.puid = com.microsoft.b.a.i.b(protocol, field.b);
                    break;

                case 0x0003:
                        this.anid = com.microsoft.b.a.i.b(protocol, field.b);
                    break;

                case 0x000a:
                        this.market = com.microsoft.b.a.i.b(protocol, field.b);
                    break;

                case 0x000b:
                        this.locale = com.microsoft.b.a.i.b(protocol, field.b);
                    break;

                default:
                    // An id not in the schema is not stored. Its type is passed to
                    // protocol.a(field.b), and the loop continues.
                    protocol.a(field.b);
                    break;
            }
            // w() follows every field, known or not, before the next header is read.
            protocol.w();


        } while (true);
        // The return value tells readTagged which marker ended the struct, and it is true only for
        // BT_STOP_BASE. For example, headers 0x0001, 0x000b and then BT_STOP set muid and locale
        // and return false.
        more = (field.b == b_2.BT_STOP_BASE);
        protocol.v();
        return more;
    }

    @Override
    public void a(final r protocol) throws IOException {
        com.microsoft.b.a.g_2.a(this, protocol);
    }

    @Override
    public void b(final r protocol) throws IOException {
        protocol.e();
        // When protocol.d() yields a non-null r, writeFields runs on it first and then on protocol
        // itself, both inside the e()/f() pair. When it yields null, only protocol is written.
        r writeTo = protocol.d();
        if (writeTo != null){
            this.writeFields(writeTo, false);
            this.writeFields(protocol, false);
        } else {
            this.writeFields(protocol, false);
        }
        protocol.f();
    }

    // Fields still holding their metadata default are written as omitted when the protocol allows it.
    public void writeFields(
            final r protocol,
            final boolean includeTypeCode) throws IOException {

         // The struct is opened with Schema.name and closed by protocol.a(includeTypeCode) after
         // the five fields, which are written in the order muid, puid, anid, market, locale.
         boolean templated = protocol.a(n.CAN_OMIT_FIELDS);
         protocol.a(Schema.name, includeTypeCode);

        // Each field follows the same pattern. The first branch writes the header, then the value,
        // then calls g(). The else branch calls b() with the same type, id and key and writes no
        // value.
        if (!templated || this.muid != Schema.muidKey.f().e()) {
            protocol.a(b_2.BT_STRING, 0x0001, Schema.muidKey);
            protocol.a(this.muid);
            protocol.g();
        } else {
            protocol.b(b_2.BT_STRING, 0x0001, Schema.muidKey);
        }
        if (!templated || this.puid != Schema.puidKey.f().e()) {
            protocol.a(b_2.BT_STRING, 0x0002, Schema.puidKey);
            protocol.a(this.puid);
            protocol.g();
        } else {
            protocol.b(b_2.BT_STRING, 0x0002, Schema.puidKey);
        }
        if (!templated || this.anid != Schema.anidKey.f().e()) {
            protocol.a(b_2.BT_STRING, 0x0003, Schema.anidKey);
            protocol.a(this.anid);
            protocol.g();
        } else {
            protocol.b(b_2.BT_STRING, 0x0003, Schema.anidKey);
        }
        if (!templated || this.market != Schema.marketKey.f().e()) {
            protocol.a(b_2.BT_STRING, 0x000a, Schema.marketKey);
            protocol.a(this.market);
            protocol.g();
        } else {
            protocol.b(b_2.BT_STRING, 0x000a, Schema.marketKey);
        }
        if (!templated || this.locale != Schema.localeKey.f().e()) {
            protocol.a(b_2.BT_STRING, 0x000b, Schema.localeKey);
            protocol.a(this.locale);
            protocol.g();
        } else {
            protocol.b(b_2.BT_STRING, 0x000b, Schema.localeKey);
        }
        protocol.a(includeTypeCode);
    }

    @Override
    public void a(
            final o protocol,
            final e_2 template) throws IOException {

    }

    @Override
    public boolean a(final Object obj) {
        // A null argument returns false, and any other non-UserInfo argument throws
        // ClassCastException at the cast. Shape is checked before contents so that cheap
        // mismatches end early.
        if (obj == null) {
            return false;
        }
        UserInfo val = (UserInfo)obj;
        if (!equalShape(val)) {
            return false;
        }
        return equalValues(val);
    }

    protected boolean equalShape(final UserInfo val) {
        // Each field must be null in both objects or in neither, and when non-null must have the
        // same length. For example, "abc" and "abd" pass here and are told apart only in
        // equalValues.
        if ((this.muid == null) != (val.muid == null)) {
            return false;
        }
        if (this.muid != null) {
            if (this.muid.length() != val.muid.length()) {
                return false;
            }
        }
        if ((this.puid == null) != (val.puid == null)) {
            return false;
        }
        if (this.puid != null) {
            if (this.puid.length() != val.puid.length()) {
                return false;
            }
        }
        if ((this.anid == null) != (val.anid == null)) {
            return false;
        }
        if (this.anid != null) {
            if (this.anid.length() != val.anid.length()) {
                return false;
            }
        }
        if ((this.market == null) != (val.market == null)) {
            return false;
        }
        if (this.market != null) {
            if (this.market.length() != val.market.length()) {
                return false;
            }
        }
        if ((this.locale == null) != (val.locale == null)) {
            return false;
        }
        if (this.locale != null) {
            if (this.locale.length() != val.locale.length()) {
                return false;
            }
        }
        return true;
    }

    protected boolean equalValues(final UserInfo val) {
        // Only nulls in this instance are skipped. Since equalShape has already passed, a null
        // here means the other object's field is null too.
        if (this.muid != null) {
            if (!this.muid.equals(val.muid)) {
                return false;
            }
        }
        if (this.puid != null) {
            if (!this.puid.equals(val.puid)) {
                return false;
            }
        }
        if (this.anid != null) {
            if (!this.anid.equals(val.anid)) {
                return false;
            }
        }
        if (this.market != null) {
            if (!this.market.equals(val.market)) {
                return false;
            }
        }
        if (this.locale != null) {
            if (!this.locale.equals(val.locale)) {
                return false;
            }
        }
        return true;
    }

    public static class Schema {
        /**
         * Static initializers run in textual order, so name and the five keys are set before the
         * schema block below calls buildSchema, which reads them.
         */
        public final static k name = new k();
        static {
            name.a("UserInfo");
            name.b("Microsoft.Telemetry.Interfaces.UserInfo");
        }

        private final static k muidKey = new k();
        static {
            muidKey.a("MUID");
        }

        private final static k puidKey = new k();
        static {
            puidKey.a("PUID");
        }

        private final static k anidKey = new k();
        static {
            anidKey.a("ANID");
        }

        private final static k marketKey = new k();
        static {
            marketKey.a("Market");
        }

        private final static k localeKey = new k();
        static {
            localeKey.a("Locale");
        }

        public final static t schema = new t();

        static {
            // The schema is filled with this struct's descriptor once, when the Schema class is
            // initialized.
            schema.a(buildSchema(schema));
        }

        public static x buildSchema(final t schema) {
            // The returned descriptor is marked BT_STRUCT and carries the struct's index in the
            // schema list, as found or added by ensureField.
            x schemaDesc = new x();
            schemaDesc.a(b_2.BT_STRUCT);
            schemaDesc.a(ensureField(schema));
            return schemaDesc;
        }

        // Returns the index of this struct in the schema, appending its definition when absent.
        private static short ensureField(final t schema) {
            short index;
            // Names are compared by reference against this class's own name object. A second call
            // with the same schema therefore finds the earlier entry instead of adding a
            // duplicate.
            for (index = 0; index < schema.b().size(); index = (short)(index + 1)) {
                if (schema.b().get(index).b() == name) {
                    return index;
                }
            }

            // When nothing matches, index equals the old list size, which is the position where
            // descr is appended. With an empty list the loop body never runs and the result is 0.
            v descr = new v();
            schema.b().add(descr);
            descr.a(name);

            // Each field descriptor gets type BT_STRING and the same id and key that the read and
            // write methods use. Fields are added in the same order as their declarations.
            i field0001 = new i();
            field0001.a((short)0x0001);
            field0001.a(muidKey);
            field0001.d().a(b_2.BT_STRING);
            descr.d().add(field0001);

            i field0002 = new i();
            field0002.a((short)0x0002);
            field0002.a(puidKey);
            field0002.d().a(b_2.BT_STRING);
            descr.d().add(field0002);

            i field0003 = new i();
            field0003.a((short)0x0003);
            field0003.a(anidKey);
            field0003.d().a(b_2.BT_STRING);
            descr.d().add(field0003);

            i field000a = new i();
            field000a.a((short)0x000a);
            field000a.a(marketKey);
            field000a.d().a(b_2.BT_STRING);
            descr.d().add(field000a);

            i field000b = new i();
            field000b.a((short)0x000b);
            field000b.a(localeKey);
            field000b.d().a(b_2.BT_STRING);
            descr.d().add(field000b);

            return index;
        }
    }
}
