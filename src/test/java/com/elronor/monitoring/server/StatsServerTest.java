package com.elronor.monitoring.server;

import static org.junit.Assert.*;

import com.elronor.common.LogCapture;
import com.elronor.common.StopPoint;
import com.elronor.monitoring.server.config.PersistableConfigWrapper;

import java.io.EOFException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class StatsServerTest {

    /**
     * The starter opens the server on its default port. A client is sent the enabled components (none: the JMX
     * configuration's file name is blank), names itself, and the server looks up that client's stored display
     * settings, whose JDO names are blank: the connection is dropped.
     */
    @Test(timeout = 60000)
    public void clientIsSentComponentsThenItsSettingsStopAtTheirJdoClass() throws Exception {
        Logger handlerLog = Logger.getLogger("");
        Level oldLevel = handlerLog.getLevel();
        handlerLog.setLevel(Level.DEBUG);
        LogCapture dropped = new LogCapture(handlerLog, e -> LogCapture.thrown(e) instanceof LinkageError);
        StatsServerStarter starter = new StatsServerStarter();
        starter.start();
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), StatsServer.getInstance().getPort());
        try {
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            assertNull(in.readObject());
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject("statsclient");
            out.flush();
            try {
                in.readObject();
                fail();
            } catch (EOFException closed) {
            }
        } finally {
            socket.close();
            starter.stop();
            dropped.detach();
            handlerLog.setLevel(oldLevel);
        }
        StopPoint.assertStopsIn(dropped.nextThrown(10), PersistableConfigWrapper.class.getName());
    }
}
