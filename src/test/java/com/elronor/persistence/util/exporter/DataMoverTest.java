package com.elronor.persistence.util.exporter;

import java.util.Properties;

import org.junit.Test;

public class DataMoverTest {

    @Test(expected = DataMoverException.class)
    public void refusesToMoveDataWithoutSettings() throws Exception {
        new DataMover(new Properties()).moveData();
    }

    @Test(expected = DataMoverException.class)
    public void refusesToMoveDataWithoutProperties() throws Exception {
        new DataMover(null).moveData();
    }
}
