/*
 * Holds one snapshot entry: relative path, name, absolute path, a directory flag, modification
 * time and size, together with a validity flag and an error message. One constructor reads these
 * attributes from a live File. The other resolves a relative path against a root and keeps the
 * time and size it is given. In both, valid becomes true exactly when no error message was set,
 * and toString renders every field on one line.
 */
package com.elronor.common.upgrade.upgradecomparetool;

import java.io.File;

public class SnapshotItem
{
   private boolean directory = false;
   private long time;
   private long size;
   private String relPath;
   private String name;
   private String fullPath;
   private boolean valid = false;
   private String errMsg = null;
   private static String[] strings = new String[] {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))
   };

   /**
    * Time and size are read before the existence check, so a missing file is still recorded, with
    * an error message. A null fileRef throws inside the try, and the exception text is kept in
    * errMsg.
    */
   public SnapshotItem(final String relativePath, final File fileRef)
   {
      try
      {
         relPath = relativePath;
         directory = fileRef.isDirectory();
         this.time = fileRef.lastModified();
         this.size = fileRef.length();
         File absoluteFile;
         if (directory)
         {
            String absolutePath = fileRef.getAbsolutePath();
            // Checks whether the path ends in a separator; only when it does not is the separator
            // appended through a child File.
            if (absolutePath.lastIndexOf(SnapshotHelper.getFileSeparator()) != (
                    absolutePath.length() - 1))
            {
               absoluteFile = new File(fileRef, SnapshotHelper.getFileSeparator());
            }
            else
            {
               absoluteFile = fileRef;
            }
         }
         else
         {
            absoluteFile = fileRef;
         }
         fullPath = absoluteFile.getAbsolutePath();
         name = absoluteFile.getName();
         if (!absoluteFile.exists())
         {
            errMsg = strings[1];
         }
      }
      catch (Exception e)
      {
         errMsg = strings[0]
            + e.toString();
      }
      if (errMsg == null)
      {
         valid = true;
      }
   }

   /**
    * Time and size are always the passed values, not read from disk. If the file is missing, it
    * counts as a directory only when the relative path ends in a separator and the size is 0:
    * /logs/ with size 0 is a directory, but with size 5 it is not. An exception before the stores
    * leaves time and size at 0.
    */
   public SnapshotItem(String relativePath, File root, long modTime, long fileSize)
   {
      try
      {
         this.relPath = relativePath;
         File fileRef = new File(root, relativePath);
         this.fullPath = fileRef.getAbsolutePath();
         this.name = fileRef.getName();
         if (fileRef.exists())
         {
            directory = fileRef.isDirectory();
         }
         else
         {
            directory = ((relativePath.lastIndexOf(SnapshotHelper.getFileSeparator()) == (
                    relativePath.length() - 1)) && (fileSize == 0));
            errMsg = strings[1];
         }
         this.time = modTime;
         this.size = fileSize;
      }
      catch (Exception e)
      {
         errMsg = strings[0]
            + e.toString();
      }
      if (errMsg == null)
      {
         valid = true;
      }
   }

   public boolean isDirectory()
   {
      return directory;
   }

   public long getTime()
   {
      return this.time;
   }

   public long getSize()
   {
      return this.size;
   }

   public String getFullPath()
   {
      return this.fullPath;
   }

   public String getRelPath()
   {
      return this.relPath;
   }

   public String getName()
   {
      return this.name;
   }

   public boolean getIsValid()
   {
      return this.valid;
   }

   public String getErrMsg()
   {
      return this.errMsg;
   }

   /**
    * The validity and directory labels are chosen by the flags, followed by time and size.
    */
   @Override
   public String toString()
   {
   
      StringBuffer sb = new StringBuffer();
      sb.append(this.relPath)
          .append(" ").append(this.name)
        .append(strings[6]).append(this.fullPath);
   
      if (this.valid)
      {
         sb.append(strings[8]);
      }
      else
      {
         sb.append(strings[5]);
      }
   
      if (this.directory)
      {
         sb.append(strings[7]);
      }
      else
      {
         sb.append(strings[4]);
      }
   
      sb.append(strings[2]).append(this.time)
         .append(strings[3]).append(this.size);
   
      return sb.toString();
   }

   // First step of decoding an obfuscated string constant.
   private static char[] toChars(final String cipher)
   {
      final char[] s = cipher.toCharArray();
      if (s.length == 1)
      {
         s[0] ^= 0x2b;
      }
      return s;
   }

   // Decodes an obfuscated string constant with a rotating XOR key.
   private static String decode(final char[] cipher)
   {
      final char[] s = cipher;
      for (int i = 0, len = s.length; i < len; i++)
      {
         switch (i % 5)
         {
            case 0:
               s[i] ^= 44;
               break;
            case 1:
               s[i] ^= 18;
               break;
            case 2:
               s[i] ^= 118;
               break;
            case 3:
               s[i] ^= 11;
               break;
            default:
               s[i] ^= 43;
         }
      }
      return new String(s).intern();
   }
}
