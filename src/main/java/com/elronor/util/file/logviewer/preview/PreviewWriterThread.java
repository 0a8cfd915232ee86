package com.elronor.util.file.logviewer.preview;

import com.elronor.util.file.logviewer.parse.LineData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;

/**
 * Writes the data in the preview table to a file.
 */
class PreviewWriterThread extends PreviewGeneratorThread {
    private File file;

    /**
     * The implicit super() call uses the protected constructor, so no table manager is set. run()
     * is overridden, so populateTable() is never reached.
     */
    public PreviewWriterThread(File file) {
      this.file = file;
      setPriority(Thread.MIN_PRIORITY);
      setDaemon(true);
      setName("PreviewWriter");
    }
    
    public void run() {
      // Writes each row's original log line, in sorted order, from a fresh filter pass.
      writeToFile(getSortedLineData());
    }
    
    /**
     * Writes the supplied data to the file.
     * @param lineData to write to the file
     */
    private void writeToFile(Collection lineData) {
      Iterator iter = lineData.iterator();
      PrintWriter writer = null;
      try {
        writer = new PrintWriter(new FileWriter(file));
        while (iter.hasNext()) {
          LineData data = (LineData)iter.next();
          writer.println(data.getLine());
        }
        writer.flush();
        writer.close();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }
