/*
 * Daemon thread that refreshes a label once a second with the heap in use and the maximum heap, in
 * megabytes. As a daemon it does not keep the JVM running, and an interrupt ends its loop.
 */
package com.elronor.util.file.logviewer;

import javax.swing.JLabel;

public class MemoryStatus extends Thread {
  private JLabel status;

  public MemoryStatus(JLabel status) {
    this.status = status;
    setDaemon(true);
    setName("MemoryStatus");
  }

  @Override
  public void run() {
    while (true) {
      updateStatus();
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        break;  
      }
    }
  }

  private void updateStatus() {
    long freeMB = Runtime.getRuntime().freeMemory() / 1048576;
    long usedMB = Runtime.getRuntime().totalMemory() / 1048576;
    long totalMB = Runtime.getRuntime().maxMemory() / 1048576;
    status.setText((usedMB - freeMB) + "" + totalMB + "");
  }
}
