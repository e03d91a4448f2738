/*
 * Holds one client application event: three identifier strings, four nested structs, campaign and
 * SDK strings, and a sequence number. It moves that event to and from a schema keyed by field ids
 * 1, 5, 10, 15, 20, 25, 30, 35, 50 and 55, which the getters and setters, the two a(i ...)
 * switches, the schema builder and the read and write paths all share. ClientAppEventSchema builds
 * one static schema when it is first loaded. writeFields and both read paths handle the base Event
 * fields first, then these ids in ascending order. reset gives every field a non-null starting
 * value, and a(Object) compares two events field by field.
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

public class ClientAppEvent extends Event {

	/**
	 * The user id
	 */
	private String userId;

	/**
	 * The device id
	 */
	private String deviceId;

	/**
	 * The application version
	 */
	private String appVersion;

	/**
	 * The device information
	 */
	private DeviceInfo deviceInfo;

	/**
	 * Holds information about the platform that create the event.
	 */
	private PlatformInfo platformInfo;

	/**
	 * The geo location of the device
	 */
	private GeoLocation geoLocation;

	/**
	 * The information on the current user
	 */
	private UserInfo userInfo;

	/**
	 * The name of the campaign
	 */
	private String campaign;

	/**
	 * The version of the SDK.
	 */
	private String sdkVersion;

	/**
	 * The event sequence number (field id 55, default zero).
	 */
	private long eventSequenceNumber;

	public final String getUserId() {
		return userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setDeviceId(String id) {
		this.deviceId = id;
	}

	public final String getAppVersion() {
		return appVersion;
	}

	public final void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public final DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public final void setDeviceInfo(DeviceInfo info) {
		this.deviceInfo = info;
	}

	public final PlatformInfo getPlatformInfo() {
		return platformInfo;
	}

	public final void setPlatformInfo(PlatformInfo info) {
		this.platformInfo = info;
	}

	public final GeoLocation getGeoLocation() {
		return geoLocation;
	}

	public final void setGeoLocation(GeoLocation info) {
		this.geoLocation = info;
	}

	public final UserInfo getUserInfo() {
		return userInfo;
	}

	public final void setUserInfo(UserInfo info) {
		this.userInfo = info;
	}

	public final String getCampaign() {
		return campaign;
	}

	public final void setCampaign(String campaign) {
		this.campaign = campaign;
	}

	public final String getSdkVersion() {
		return sdkVersion;
	}

	public final void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public final long getEventSequenceNumber() {
		return eventSequenceNumber;
	}

	public final void setEventSequenceNumber(long eventSequenceNumber) {
		this.eventSequenceNumber = eventSequenceNumber;
	}

	@Override
	public Object a(i field) {
		// The case values are the ids given to each field in registerFields. An id with no case,
		// such as 40, falls through to null.
		switch (field.c()) {
		case 1:
			return userId;
		case 5:
			return deviceId;
		case 10:
			return appVersion;
		case 15:
			return deviceInfo;
		case 20:
			return platformInfo;
		case 25:
			return geoLocation;
		case 30:
			return userInfo;
		case 35:
			return campaign;
		case 50:
			return sdkVersion;
		case 55:
			// The primitive long is boxed to a Long here, so callers always receive an Object.
			return eventSequenceNumber;
		}
		return null;
	}

	@Override
	public void a(i field, Object value) {
		// Unknown ids are ignored. A value of the wrong type for a known id throws
		// ClassCastException from the cast.
		switch (field.c()) {
		case 1:
			this.userId = (String) value;
			break;
		case 5:
			this.deviceId = (String) value;
			break;
		case 10:
			this.appVersion = (String) value;
			break;
		case 15:
			this.deviceInfo = (DeviceInfo) value;
			break;
		case 20:
			this.platformInfo = (PlatformInfo) value;
			break;
		case 25:
			this.geoLocation = (GeoLocation) value;
			break;
		case 30:
			this.userInfo = (UserInfo) value;
			break;
		case 35:
			this.campaign = (String) value;
			break;
		case 50:
			this.sdkVersion = (String) value;
			break;
		case 55:
			// Unboxing a null value throws NullPointerException here, while the reference fields
			// above accept null.
			this.eventSequenceNumber = (Long) value;
			break;
		}
	}

	@Override
	public d_2 a(v type) {
		// Compares type.b() by reference with a static value from each nested struct's schema
		// class and returns a fresh empty instance on a match. Any other type gives null.
		if (DeviceInfo.DeviceInfoSchema.typeKey == type.b()) {
			return new DeviceInfo();
		}
		if (PlatformInfo.PlatformInfoSchema.metadata == type.b()) {
			return new PlatformInfo();
		}
		if (GeoLocation.GeoLocationSchema.metadata == type.b()) {
			return new GeoLocation();
		}
		if (UserInfo.Schema.name == type.b()) {
			return new UserInfo();
		}
		return null;
	}

	@Override
    public t l() {
		// Every instance returns the same static schema object, built once when
		// ClientAppEventSchema is first initialized.
		return getSchema2();
	}

	public static t getSchema2() {
		return ClientAppEventSchema.schema;
	}

	/**
	 * Static fields initialize in text order, so schema already exists when the static block below
	 * passes it to buildSchema as its own registry.
	 */
	public static class ClientAppEventSchema {
		public static final k appEventKey = new k();
		private static final k userIdKey = new k();
		private static final k deviceIdKey = new k();
		private static final k appVersionKey = new k();
		private static final k deviceInfoKey = new k();
		private static final k platformInfoKey = new k();
		private static final k geoLocationKey = new k();
		private static final k userInfoKey = new k();
		private static final k campaignKey = new k();
		private static final k sdkVersionKey = new k();
		private static final k eventSequenceNumberKey = new k();
		public static final t schema = new t();

		static {
			// The struct key gets both a short and a qualified name. Each field key gets only a
			// short name.
			appEventKey.a("ClientAppEvent");
			appEventKey.b("Microsoft.Telemetry.Interfaces.ClientAppEvent");
			userIdKey.a("UserId");
			deviceIdKey.a("DeviceId");
			appVersionKey.a("AppVersion");
			deviceInfoKey.a("DeviceInfo");
			platformInfoKey.a("PlatformInfo");
			geoLocationKey.a("GeoLocation");
			userInfoKey.a("UserInfo");
			campaignKey.a("Campaign");
			sdkVersionKey.a("SdkVersion");
			eventSequenceNumberKey.a("EventSequenceNumber");
			// Only the sequence number key is given an explicit value, 0L, which matches the zero
			// that reset assigns.
			eventSequenceNumberKey.f().a(0L);
			// The struct and every nested struct it reaches are registered into schema itself, so
			// they all share one registry.
			schema.a(buildSchema(schema));
		}

		/**
		 * Marks the type as BT_STRUCT and points it at the registry index from registerFields. A
		 * second call on the same registry reuses the existing entry instead of adding another.
		 */
		public static x buildSchema(t registry) {
			x type = new x();
			type.a(b_2.BT_STRUCT);
			type.a(registerFields(registry));
			return type;
		}

		// Returns the index of this struct in the registry, adding its definition if missing.
		private static short registerFields(t registry) {
			int index = 0;
			// Keys are compared by reference, so only an entry built with this exact appEventKey
			// object counts as a match.
			for (index = 0; index < registry.b().size(); index++) {
				if (registry.b().get(index).b() == appEventKey)
					return (short) index;
			}
			// No entry was found, so index now equals the registry size and the new entry lands at
			// that index. For example, a registry of three entries gets the new one at index 3.
			v type = new v();
			// The entry is added before the base and nested structs are built. A lookup for
			// appEventKey during those calls then finds it instead of adding a second copy.
			// Entries they append come after index, which keeps the returned index valid.
			registry.b().add(type);
			type.a(appEventKey);
			// The Event struct is built with the same registry. Its fields correspond to the super
			// calls that run first in readFields, readTaggedFields and writeFields.
			type.a(Event.EventSchema.buildStruct(registry));

			// Each field gets an id, its name key, and either a primitive type or a nested struct
			// definition. The ids run in steps of five up to 35, then jump to 50 and 55.
			i field_0 = new i();
			field_0.a((short) 1);
			field_0.a(userIdKey);
			field_0.d().a(b_2.BT_STRING);
			type.d().add(field_0);

			i field_1 = new i();
			field_1.a((short) 5);
			field_1.a(deviceIdKey);
			field_1.d().a(b_2.BT_STRING);
			type.d().add(field_1);

			i field_2 = new i();
			field_2.a((short) 10);
			field_2.a(appVersionKey);
			field_2.d().a(b_2.BT_STRING);
			type.d().add(field_2);

			i field_3 = new i();
			field_3.a((short) 15);
			field_3.a(deviceInfoKey);
			// Passing the same registry lets each nested struct find or add its own entry there
			// rather than building a separate schema.
			field_3.a(DeviceInfo.DeviceInfoSchema.buildStruct(registry));
			type.d().add(field_3);

			i field_4 = new i();
			field_4.a((short) 20);
			field_4.a(platformInfoKey);
			field_4.a(PlatformInfo.PlatformInfoSchema.createTypeDef(registry));
			type.d().add(field_4);

			i field_5 = new i();
			field_5.a((short) 25);
			field_5.a(geoLocationKey);
			field_5.a(GeoLocation.GeoLocationSchema.createTypeDef(registry));
			type.d().add(field_5);

			i field_6 = new i();
			field_6.a((short) 30);
			field_6.a(userInfoKey);
			field_6.a(UserInfo.Schema.buildSchema(registry));
			type.d().add(field_6);

			i field_7 = new i();
			field_7.a((short) 35);
			field_7.a(campaignKey);
			field_7.d().a(b_2.BT_STRING);
			type.d().add(field_7);

			i field_8 = new i();
			field_8.a((short) 50);
			field_8.a(sdkVersionKey);
			field_8.d().a(b_2.BT_STRING);
			type.d().add(field_8);

			i field_9 = new i();
			field_9.a((short) 55);
			field_9.a(eventSequenceNumberKey);
			// Declared BT_UINT64 on the wire, while the Java field is a signed long.
			field_9.d().a(b_2.BT_UINT64);
			type.d().add(field_9);

			return (short) index;
		}
	};

	@Override
	public void n() {
		// Uses the same short and qualified names that the static block gives appEventKey.
		reset("ClientAppEvent", "Microsoft.Telemetry.Interfaces.ClientAppEvent");
	}

	@Override
	protected void reset(String name, String nameSpace) {
		// Base fields are reset first. Then strings become empty, nested structs are replaced with
		// new instances, and the sequence number returns to zero.
		super.reset(name, nameSpace);
		this.userId = "";
		this.deviceId = "";
		this.appVersion = "";
		// The read paths read into these existing nested objects, so they must be non-null before
		// any read.
		this.deviceInfo = new DeviceInfo();
		this.platformInfo = new PlatformInfo();
		this.geoLocation = new GeoLocation();
		this.userInfo = new UserInfo();
		this.campaign = "";
		this.sdkVersion = "";
		this.eventSequenceNumber = 0;
	}

	@Override
	public void a(InputStream input) throws IOException {
		com.microsoft.b.a.g_2.a(input, this);
	}

	@Override
	public void a(InputStream input, e_2 desc) throws IOException {
		// desc is cast to t, so a descriptor of any other e_2 type throws ClassCastException.
		com.microsoft.b.a.g_2.a(input, (t) desc, this);
	}

	@Override
	public e_2 a() {
		return null;
	}

	@Override
	public void a(o decoder, e_2 desc) throws IOException {

	}

	@Override
	public void a(o decoder) throws IOException {
		// readFrom runs between decoder.t() and decoder.u(), and that order is kept here.
		decoder.t();
		this.readFrom(decoder);
		decoder.u();
	}

	@Override
	public void readFrom(o decoder) throws IOException {
		// Untagged decoders read fields by position, tagged ones by id. The library call on the
		// next lines runs only when readTaggedFields returns true, which happens only if its loop
		// stopped on BT_STOP_BASE.
		if (!decoder.a(n.TAGGED))
			readFields(decoder, false);
		else if (readTaggedFields(decoder, false))
			com.microsoft.b.a.i.a(decoder);
	}

	@Override
	protected void readFields(o decoder, boolean topLevel) throws IOException {
		// Fields are read by position, so this order must match the order written in
		// writeFields.
		boolean is_partial = decoder.a(n.CAN_OMIT_FIELDS);
		decoder.a(topLevel);
		// The base fields are read with true before id 1, so in a positional stream they come
		// before this struct's fields.
		super.readFields(decoder, true);
		// With CAN_OMIT_FIELDS off, every field is read. With it on, decoder.x() is checked before
		// each field, and a true result skips that read, keeping the value from reset or an
		// earlier read.
		if (!is_partial || !decoder.x())
			this.userId = decoder.f();
		if (!is_partial || !decoder.x())
			this.deviceId = decoder.f();
		if (!is_partial || !decoder.x())
			this.appVersion = decoder.f();
		// Calling a(decoder) on a null nested struct would throw NullPointerException, and that is
		// why reset creates these objects.
		if (!is_partial || !decoder.x())
			this.deviceInfo.a(decoder);
		if (!is_partial || !decoder.x())
			this.platformInfo.a(decoder);
		if (!is_partial || !decoder.x())
			this.geoLocation.a(decoder);
		if (!is_partial || !decoder.x())
			this.userInfo.a(decoder);
		if (!is_partial || !decoder.x())
			this.campaign = decoder.f();
		if (!is_partial || !decoder.x())
			this.sdkVersion = decoder.f();
		if (!is_partial || !decoder.x())
			this.eventSequenceNumber = decoder.m();
		decoder.v();
	}

	@Override
	protected boolean readTaggedFields(o decoder, boolean topLevel) throws IOException {
		decoder.a(topLevel);
		// If the base read returns false, this method returns false before reading any tag of its
		// own, and decoder.v() is not reached.
		if (!super.readTaggedFields(decoder, true))
			return false;
		boolean is_valid = true;
		o.a_2 tag;
		while (true) {
			tag = decoder.a();
			// The loop ends on either stop tag. Any other tag is dispatched on its id and followed
			// by decoder.w().
			if (tag.b == b_2.BT_STOP || tag.b == b_2.BT_STOP_BASE)
				break;

			switch (tag.a) {
			case 1:
				this.userId = com.microsoft.b.a.i.b(decoder, tag.b);
				break;
			case 5:
				this.deviceId = com.microsoft.b.a.i.b(decoder, tag.b);
				break;
			case 10:
				this.appVersion = com.microsoft.b.a.i.b(decoder, tag.b);
				break;
			case 15:
				// The wire type and BT_STRUCT go to the library helper before reading into the
				// existing nested object.
				com.microsoft.b.a.i.b(tag.b, b_2.BT_STRUCT);
				this.deviceInfo.readFrom(decoder);
				break;
			case 20:
				com.microsoft.b.a.i.b(tag.b, b_2.BT_STRUCT);
				this.platformInfo.readFrom(decoder);
				break;
			case 25:
				com.microsoft.b.a.i.b(tag.b, b_2.BT_STRUCT);
				this.geoLocation.readFrom(decoder);
				break;
			case 30:
				com.microsoft.b.a.i.b(tag.b, b_2.BT_STRUCT);
				// UserInfo is read with readTagged, while the other three nested structs use
				// readFrom.
				this.userInfo.readTagged(decoder);
				break;
			case 35:
				this.campaign = com.microsoft.b.a.i.b(decoder, tag.b);
				break;
			case 50:
				this.sdkVersion = com.microsoft.b.a.i.b(decoder, tag.b);
				break;
			case 55:
				this.eventSequenceNumber = com.microsoft.b.a.i.i(decoder, tag.b);
				break;
			default:
				// Unknown ids, such as 40, are passed back to the decoder with their wire type
				// instead of failing the read.
				decoder.a(tag.b);
				break;
			}
			decoder.w();
		}
		// Overwrites the initial true: a loop that stopped on BT_STOP returns false, and one that
		// stopped on BT_STOP_BASE returns true.
		is_valid = tag.b == b_2.BT_STOP_BASE;
		decoder.v();
		return is_valid;
	}

	@Override
	public void a(r encoder) throws IOException {
		com.microsoft.b.a.g_2.a(this, encoder);
	}

	@Override
	public void b(r encoder) throws IOException {
		encoder.e();
		// When encoder.d() returns an encoder, the fields are written twice, first to it and then
		// to encoder. Otherwise they are written only to encoder.
		r base = encoder.d();
		if (base != null) {
			this.writeFields(base, false);
			this.writeFields(encoder, false);
		} else {
			this.writeFields(encoder, false);
		}
		encoder.f();
	}

	@Override
	public void writeFields(r encoder, boolean topLevel) throws IOException {
		boolean is_partial = encoder.a(n.CAN_OMIT_FIELDS);
		encoder.a(ClientAppEventSchema.appEventKey, topLevel);
		// Base fields are written first, then this struct's fields in ascending id order, the
		// order readFields expects.
		super.writeFields(encoder, true);
		// With CAN_OMIT_FIELDS on, a string that is the same object as userIdKey.f().e() gets only
		// encoder.b with type, id and key. The test uses ==, so an equal but distinct string still
		// takes the full header, value and encoder.g() path.
		if (is_partial && this.userId == ClientAppEventSchema.userIdKey.f().e()) {
			encoder.b(b_2.BT_STRING, (short) 1, ClientAppEventSchema.userIdKey);
		} else {
			encoder.a(b_2.BT_STRING, (short) 1, ClientAppEventSchema.userIdKey);
			encoder.a(this.userId);
			encoder.g();
		}
		if (is_partial && this.deviceId == ClientAppEventSchema.deviceIdKey.f().e()) {
			encoder.b(b_2.BT_STRING, (short) 5, ClientAppEventSchema.deviceIdKey);
		} else {
			encoder.a(b_2.BT_STRING, (short) 5, ClientAppEventSchema.deviceIdKey);
			encoder.a(this.deviceId);
			encoder.g();
		}
		if (is_partial && this.appVersion == ClientAppEventSchema.appVersionKey.f().e()) {
			encoder.b(b_2.BT_STRING, (short) 10, ClientAppEventSchema.appVersionKey);
		} else {
			encoder.a(b_2.BT_STRING, (short) 10, ClientAppEventSchema.appVersionKey);
			encoder.a(this.appVersion);
			encoder.g();
		}
		// The four nested structs are always written in full, even when CAN_OMIT_FIELDS is on.
		// Each is wrapped between a field header and encoder.g().
		encoder.a(b_2.BT_STRUCT, (short) 15, ClientAppEventSchema.deviceInfoKey);
		this.deviceInfo.writeFields(encoder, false);
		encoder.g();
		encoder.a(b_2.BT_STRUCT, (short) 20, ClientAppEventSchema.platformInfoKey);
		this.platformInfo.writeFields(encoder, false);
		encoder.g();
		encoder.a(b_2.BT_STRUCT, (short) 25, ClientAppEventSchema.geoLocationKey);
		this.geoLocation.writeFields(encoder, false);
		encoder.g();
		encoder.a(b_2.BT_STRUCT, (short) 30, ClientAppEventSchema.userInfoKey);
		this.userInfo.writeFields(encoder, false);
		encoder.g();
		if (is_partial && this.campaign == ClientAppEventSchema.campaignKey.f().e()) {
			encoder.b(b_2.BT_STRING, (short) 35, ClientAppEventSchema.campaignKey);
		} else {
			encoder.a(b_2.BT_STRING, (short) 35, ClientAppEventSchema.campaignKey);
			encoder.a(this.campaign);
			encoder.g();
		}
		if (is_partial && this.sdkVersion == ClientAppEventSchema.sdkVersionKey.f().e()) {
			encoder.b(b_2.BT_STRING, (short) 50, ClientAppEventSchema.sdkVersionKey);
		} else {
			encoder.a(b_2.BT_STRING, (short) 50, ClientAppEventSchema.sdkVersionKey);
			encoder.a(this.sdkVersion);
			encoder.g();
		}
		// Unlike the strings, the sequence number is compared by value, so any equal long takes
		// the short path when fields can be omitted.
		if (is_partial && this.eventSequenceNumber == ClientAppEventSchema.eventSequenceNumberKey.f().b()) {
			encoder.b(b_2.BT_UINT64, (short) 55, ClientAppEventSchema.eventSequenceNumberKey);
		} else {
			encoder.a(b_2.BT_UINT64, (short) 55, ClientAppEventSchema.eventSequenceNumberKey);
			encoder.a(this.eventSequenceNumber);
			encoder.g();
		}
		encoder.a(topLevel);
	}

	@Override
	public boolean a(Object object) {
		// Null gives false. Any object that is not a ClientAppEvent throws ClassCastException at
		// the cast rather than returning false.
		if (object == null)
			return false;
		ClientAppEvent other = (ClientAppEvent) object;
		// sameShape runs first, so sameValues only runs once null-ness, lengths and the sequence
		// number already agree.
		return this
				.sameShape(other)
				&& this.sameValues(other);
	}

	protected boolean sameShape(ClientAppEvent other) {
		boolean same = true;
		same = same && super.sameLengths(other);
		same = same && this.userId == null == (other.userId == null);
		// Each line starts with same &&, so a failed null-ness check skips this line and keeps
		// other.userId.length() from running when only other.userId is null.
		same = same && (this.userId == null || this.userId.length() == other.userId.length());
		same = same && this.deviceId == null == (other.deviceId == null);
		same = same && (this.deviceId == null || this.deviceId.length() == other.deviceId.length());
		same = same && this.appVersion == null == (other.appVersion == null);
		same = same && (this.appVersion == null || this.appVersion.length() == other.appVersion.length());
		same = same && this.campaign == null == (other.campaign == null);
		same = same && (this.campaign == null || this.campaign.length() == other.campaign.length());
		same = same && this.sdkVersion == null == (other.sdkVersion == null);
		same = same && (this.sdkVersion == null || this.sdkVersion.length() == other.sdkVersion.length());
		// The sequence number is checked only here. The nested structs get no check in sameShape
		// and are compared only in sameValues.
		same = same && this.eventSequenceNumber == other.eventSequenceNumber;
		return same;
	}

	protected boolean sameValues(ClientAppEvent other) {
		boolean same = true;
		same = same && super.valuesEqual(other);
		// sameShape already required both strings to be null together, so a null here means both
		// sides are null. The nested structs are compared through their own a(Object).
		same = same && (this.userId == null || this.userId.equals(other.userId));
		same = same && (this.deviceId == null || this.deviceId.equals(other.deviceId));
		same = same && (this.appVersion == null || this.appVersion.equals(other.appVersion));
		same = same && (this.deviceInfo == null || this.deviceInfo.a((Object) other.deviceInfo));
		same = same && (this.platformInfo == null || this.platformInfo.a((Object) other.platformInfo));
		same = same && (this.geoLocation == null || this.geoLocation.a((Object) other.geoLocation));
		same = same && (this.userInfo == null || this.userInfo.a((Object) other.userInfo));
		same = same && (this.campaign == null || this.campaign.equals(other.campaign));
		same = same && (this.sdkVersion == null || this.sdkVersion.equals(other.sdkVersion));
		return same;
	}
}
