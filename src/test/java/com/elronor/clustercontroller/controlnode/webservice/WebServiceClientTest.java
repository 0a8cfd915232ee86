package com.elronor.clustercontroller.controlnode.webservice;

import static org.junit.Assert.*;

import com.elronor.clustercontroller.httpserver.HttpServerStarter;
import com.elronor.common.ExitTrap;
import com.elronor.common.StopPoint;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The clients call the node's own HTTP server, started here on a free port. Both first log in through the session
 * service stub, whose constructor sets Axis's type-mapping version from a blank word, so no call leaves the client.
 * (Beyond that the node's Jetty deploys web applications only from two directories and a configuration file whose
 * names are blank, so no Axis servlet would answer.)
 */
public class WebServiceClientTest {
    private HttpServerStarter node;
    private String baseUrl;

    @Before
    public void startNodeHttpServer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // init("<portkey>=N") cannot name the port (blank key), so the next step is called as init calls it.
        node = new HttpServerStarter();
        node.createServletEngine(port);
        node.start();
        baseUrl = "http://127.0.0.1:" + port + "/";
    }

    @After
    public void stopNodeHttpServer() throws Exception {
        node.stop();
    }

    private static void assertStopsAtTheSessionStub(ExitTrap.Main main, String client) throws Exception {
        try {
            ExitTrap.run(main);
            fail();
        } catch (RuntimeException blankVersion) {
            assertEquals("setTypeMappingVersion", blankVersion.getStackTrace()[1].getMethodName());
            StopPoint.assertStopsIn(blankVersion, "SessionServiceSoapBindingStub.<init>");
            StopPoint.assertStopsIn(blankVersion, client + ".createSession");
        }
    }

    @Test(timeout = 60000)
    public void controllerClientStopsAtTheSessionStubsBlankTypeMappingVersion() throws Exception {
        assertStopsAtTheSessionStub(() -> ClusterControllerServiceClient.main(new String[] {baseUrl, "admin", "pw", ""}),
                "ClusterControllerServiceClient");
    }

    @Test(timeout = 60000)
    public void infoClientStopsAtTheSessionStubsBlankTypeMappingVersion() throws Exception {
        assertStopsAtTheSessionStub(() -> ClusterInfoServiceClient.main(new String[] {baseUrl, "admin", "pw", ""}),
                "ClusterInfoServiceClient");
    }

    /** Were the services deployed, each implementation first binds the session service, which stops at its set-up. */
    @Test(timeout = 60000)
    public void serviceImplementationsStopAtTheSessionServiceSetUp() throws Exception {
        try {
            new ClusterControllerServiceSoapBindingImpl();
            fail();
        } catch (LinkageError expected) {
            StopPoint.assertStopsIn(expected, "ProviderRegistry");
        }
        try {
            new ClusterInfoServiceSoapBindingImpl();
            fail();
        } catch (LinkageError expected) {
            StopPoint.assertStopsIn(expected, "ProviderRegistry");
        }
    }
}
