/*
 * Drives ReportUploader.send against a local ReportServer and checks three outcomes: success after
 * falling back past an address where nothing listens, failure when the server refuses an empty
 * body, and error when no address answers. The payload is checked through a fresh PayloadStore,
 * which reads the preferences file, so send must have saved it there.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.session.stubs.ReportServer;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.AnalyticsConstants;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportUploaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        AnalyticsConfig.setAppkey("test-app-key");
        server = new ReportServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An address on this machine where nothing listens. */
    static String deadUrl() throws Exception {
        // Binding port 0 takes a free port, and the socket closes again when the try block ends,
        // so a connection to that address is expected to be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + "/report";
        }
    }

    @Test
    public void sendFallsBackToTheNextAddressAndKeepsThePayload() throws Exception {
        AnalyticsConstants.REPORT_URLS = new String[]{deadUrl(), server.url()};

        int result = new ReportUploader(context).send("report bytes".getBytes("UTF-8"));

        assertEquals(ReportUploader.STATUS_SUCCESS, result);
        // A fresh server has taken one report, and its payload counts reports taken, hence
        // "reports taken: 1".
        assertEquals("reports taken: 1", new PayloadStore(context).getPayload());
    }

    @Test
    public void anEmptyReportIsRefusedAndKeepsNothing() {
        AnalyticsConstants.REPORT_URLS = new String[]{server.url()};

        assertEquals(ReportUploader.STATUS_FAILURE, new ReportUploader(context).send(new byte[0]));
        assertNull(new PayloadStore(context).getPayload());
    }

    @Test
    public void noAnsweringAddressIsAnError() throws Exception {
        AnalyticsConstants.REPORT_URLS = new String[]{deadUrl(), deadUrl()};

        assertEquals(ReportUploader.STATUS_ERROR, new ReportUploader(context).send(new byte[]{1}));
    }
}
