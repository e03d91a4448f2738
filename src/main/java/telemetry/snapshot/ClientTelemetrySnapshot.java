/*
 * The constructor calls b() then a(), setting the inherited c to a fixed qualified name and
 * putting a Description entry into the inherited b. a_ simply defers to its superclass.
 */
package telemetry.snapshot;

import com.microsoft.e.b_2;
import com.microsoft.e.h;
import logging.data.SnapshotData;

import java.io.IOException;
import java.io.Writer;

public class ClientTelemetrySnapshot extends b_2<SnapshotData> implements h {

	public ClientTelemetrySnapshot() {
		super();
		b();
		a();
	}


    @Override
    protected String a_(Writer writer) throws IOException {
        return super.a_(writer);
    }

    @Override
	public void a() {
        b.put("Description", "Android's Client Telemetry Snapshot");
	}

	@Override
	protected void b() {
        c = "Microsoft.Android.LoggingLibrary.Snapshot";
	}

}
