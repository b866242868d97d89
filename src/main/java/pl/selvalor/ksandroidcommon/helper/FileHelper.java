/*
 * Static helpers for Android file work: building paths under external storage and the app's
 * private data folders, matching file names against wildcard masks, and copying, writing,
 * appending, renaming, deleting and listing files. Most public methods are overloads that fill in
 * defaults and pass on to one full-argument variant; every copy overload, single or folder-wide,
 * ends in the six-argument copyFile. Copy, write, rename, delete and list methods report outcomes
 * as Result values with Errors codes rather than throwing. The class keeps no fields, so calls
 * share nothing but the files themselves.
 */
package pl.selvalor.ksandroidcommon.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import pl.selvalor.ksandroidcommon.Errors;
import pl.selvalor.ksandroidcommon.Result;

@SuppressWarnings({"WeakerAccess", "SameParameterValue", "SameParameterValue"})
public class FileHelper {

    // Transform applied to bytes on their way to disk; the returned array is written whole, so its
    // length may differ from len. copyFile calls it once per read chunk, writeToFile once for the
    // whole buffer.
    public interface ConvertData {
        byte[] convert(byte[] data, int offset, int len);
    }

    // Lets the converter pick the chunk size copyFile reads with: it gets the default 1024 and its
    // return value becomes the buffer size. A return of 0 makes the first read return 0 and the
    // copy ends with an empty file; a negative one throws inside copyFile's try and comes back as
    // an exception Result.
    public interface ConvertDataEx extends ConvertData {
        int getBufSize(int bufSize);
    }

    // True only for an existing regular file; a directory at that path gives false.
    public static boolean checkFileExists(String fileName) {
        File file = new File(fileName);
        return file.exists() && file.isFile();
    }

    // Gives 0 for a missing path or a directory, so a missing file and an empty one look the same
    // here.
    public static long getFileSize(String fileName) {
        File file = new File(fileName);
        return file.exists() && file.isFile() ? file.length(): 0;
    }

    // An existing path, even a directory, counts as success; an IOException from
    // File.createNewFile, such as a missing parent folder, becomes false.
    public static boolean createNewFile(String fileName) {
        try {
            File file = new File(fileName);
            if (!file.exists())
                return file.createNewFile();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // Same rule as createNewFile, but an IOException reaches the caller instead of turning into
    // false.
    public static boolean createNewFileExc(String fileName) throws IOException {
        File file = new File(fileName);
        if (!file.exists())
            return file.createNewFile();
        return true;
    }

    // Only the fully mounted state counts; a read-only mount reports a different state and gives
    // false.
    public static boolean isSDPresent() {
        String state = android.os.Environment.getExternalStorageState();
        return state.equals(android.os.Environment.MEDIA_MOUNTED);
    }

    public static String getSDPath() {
        return android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    // The package name becomes a folder under the external storage root, giving
    // "<root>/<package>".
    public static String getSDDirectoryForApplication(Context context) {
        return pathCombine(getSDPath(), context.getPackageName());
    }

    // An empty directory name returns the application folder itself.
    public static String getSDDirectoryForApplication(Context context, String directory) {
        String path = getSDDirectoryForApplication(context);
        if (!TextUtils.isEmpty(directory))
            path = pathCombine(path, directory);
        return path;
    }

    public static String getSDDirectoryFilePath(Context context, String directory, String fileName) {
        String path = getSDDirectoryForApplication(context, directory);
        if (!TextUtils.isEmpty(fileName))
            path = pathCombine(path, fileName);
        return path;
    }

    public static String getFilesDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    // Takes the parent of the private files folder and adds "databases", so "/data/data/pkg/files"
    // gives "/data/data/pkg/databases", a sibling of files.
    public static String getDatabasesDir(Context context) {
        String path = extractDirectoryName(context.getFilesDir().getAbsolutePath());
        return pathCombine(path, "databases");
    }

    public static String getDatabaseFilePath(Context context, String fileName) {
        return pathCombine(getDatabasesDir(context), fileName);
    }

    // Same parent-folder rule as getDatabasesDir, with "shared_prefs" as the sibling name.
    public static String getSharedPrefsDir(Context context) {
        String path = extractDirectoryName(context.getFilesDir().getAbsolutePath());
        return pathCombine(path, "shared_prefs");
    }

    public static String getDefaultSharedPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public static String getDefaultSharedPreferencesFile(Context context) {
        return getDefaultSharedPreferencesName(context) + ".xml";
    }

    // Returns a bare file name, not a path: an empty name gives "<package>_preferences.xml",
    // "settings" gives "settings.xml".
    public static String getSharedPreferencesFile(Context context, String name) {
        if (TextUtils.isEmpty(name))
            name = getDefaultSharedPreferencesFile(context);
        else
            name += ".xml";
        return name;
    }

    public static String getSharedPrefsFilePath(Context context) {
        return pathCombine(getSharedPrefsDir(context), getDefaultSharedPreferencesFile(context));
    }

    // Same naming rule as getSharedPreferencesFile, then joined onto the shared_prefs folder.
    public static String getSharedPrefsFilePath(Context context, String name) {
        if (TextUtils.isEmpty(name))
            name = getDefaultSharedPreferencesFile(context);
        else
            name += ".xml";
        return pathCombine(getSharedPrefsDir(context), name);
    }

    // Compiles a new Pattern on every call; when testing many names, build it once with
    // getFileMaskRegexPattern and use the Pattern overload.
    public static boolean checkFilenameMatchMask(String fileName, String fileMask) {
        Pattern pattern = getFileMaskRegexPattern(fileMask);
        return checkFilenameMatchMask(fileName, pattern);
    }

    public static boolean checkFilenameMatchMask(final String fileName, final Pattern pattern) {
        return pattern.matcher(fileName).matches();
    }

    // Dots are escaped before "*" becomes ".*" and "?" becomes "."; the other order would turn the
    // produced ".*" into "[.]*". Example: "*.txt" gives "^.*[.]txt$", and matching ignores case,
    // so "A.TXT" matches. Other characters reach the regex unchanged and keep any regex meaning
    // they have.
    public static Pattern getFileMaskRegexPattern(String fileMask) {
        String pattern = fileMask
                .replace(".", "[.]")
                .replace("*", ".*")
                .replace("?", ".");
        pattern = "^" + pattern + "$";
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
    }

    // Adds at most one separator and only when the last character isn't already one.
    public static String includeTrailingPathDelimiter(String path) {
        if (!path.endsWith(File.separator))
            path += File.separator;
        return path;
    }

    // Removes one trailing separator only, so "a//" becomes "a/".
    public static String removeTrailingPathDelimiter(String path) {
        if (path.endsWith(File.separator))
            path = path.substring(0, path.length() - 1);
        return path;
    }

    // Only the path side is checked for a separator: "/a" + "b" and "/a/" + "b" both give "/a/b",
    // while a name that starts with a separator is appended as it is.
    public static String pathCombine(String path, String name) {
        if (path.endsWith(File.separator))
            path += name;
        else
            path += File.separator + name;
        return path;
    }

    // The trailing separator is stripped before the check, so "dir/" and "dir" are tested the same
    // way.
    public static boolean checkDirExists(String dirName) {
        dirName = removeTrailingPathDelimiter(dirName);
        File dir = new File(dirName);
        return dir.exists() && dir.isDirectory();
    }

    // mkdirs also creates missing parent folders. When the path already exists the result says
    // whether it is a directory, so an existing regular file of that name gives false; exceptions
    // are printed and give false.
    public static boolean createDir(String dirName) {
        try {
            dirName = removeTrailingPathDelimiter(dirName);
            File dir = new File(dirName);
            if (!dir.exists())
                return dir.mkdirs();
            return dir.exists() && dir.isDirectory();
         }
        catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // A missing leading dot is added to the new extension. The last dot anywhere in the string is
    // taken as the start of the extension, including one inside a folder name. Examples:
    // "report.txt" with "csv" gives "report.csv", "report" with ".csv" gives "report.csv", and an
    // empty extension strips "report.txt" to "report".
    public static String changeFileExtension(String fileName, String newExt) {

        if (!TextUtils.isEmpty(newExt) && !newExt.startsWith("."))
            newExt = "." + newExt;

        int indexDot = fileName.lastIndexOf('.');
        if (indexDot < 0)
            fileName += newExt;
        else {
            if (indexDot >= 0)
                fileName = fileName.substring(0, indexDot);
            fileName += newExt;
        }
        return fileName;
    }

    // The text after the last separator is returned only when that separator sits past index 0, so
    // "/file" and "file" both come back unchanged.
    public static String extractFileName(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            int indexSlash = fileName.lastIndexOf(File.separator);
            if (indexSlash > 0)
                fileName = fileName.substring(indexSlash + 1);
        }

        return fileName;
    }

    // Cuts at the last separator when it sits past index 0: "/a/b.txt" gives "/a". A name with no
    // separator, or with only a leading one, is returned unchanged rather than as an empty folder.
    public static String extractDirectoryName(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            int indexSlash = fileName.lastIndexOf(File.separator);
            if (indexSlash > 0)
                fileName = fileName.substring(0, indexSlash);
        }

        return fileName;
    }

    // Defaults: overwrite existing files, don't create the target folder, no conversion.
    public static Result copyFilesTo(String inputDirName, String outputDirName) {
        return copyFilesTo(inputDirName, outputDirName, true, false, null);
    }

    public static Result copyFilesTo(String inputDirName, String outputDirName, boolean overwrite, boolean createDir, ConvertData convertData) {
        return copyFilesTo(inputDirName, outputDirName, null, null, overwrite, createDir, convertData, null, null, null);
    }

    // Copies only the regular files directly inside inputDirName; subfolders are skipped. Each
    // target keeps the source's short name, then extNew replaces its extension and
    // stringToFolderNew is appended after it: "a.txt" with "bak" and "_1" goes to "<out>/a.bak_1".
    // The progress message, with "{file_name}" replaced by the short name, is shown only when
    // activity, dialog and message are all given. The first failing copy is returned at once, and
    // files copied before it stay in place.
    public static Result copyFilesTo(String inputDirName, String outputDirName,
                                     String extNew, String stringToFolderNew, boolean overwrite,
                                     boolean createDir, ConvertData convertData, Activity activity, ProgressDialog progressDialog, String message) {
        File inputDir = new File(inputDirName);
        if (inputDir.exists() && inputDir.isDirectory()) {
            for (File file: inputDir.listFiles()) {
                if (file.exists() && file.isFile()) {
                    String fileName = file.getAbsolutePath();
                    String shortFileName = extractFileName(fileName);
                    String outputFileName = pathCombine(outputDirName, shortFileName);
                    if (!TextUtils.isEmpty(extNew))
                        outputFileName = changeFileExtension(outputFileName, extNew);
                    if (!TextUtils.isEmpty(stringToFolderNew))
                        outputFileName += stringToFolderNew;
                    if (progressDialog != null && activity != null && !TextUtils.isEmpty(message))
                        ActivityHelper.setProgressMessage(activity, progressDialog, message.replace("{file_name}", shortFileName));
                    Result result = copyFile(fileName, outputFileName, overwrite, createDir, convertData, progressDialog);
                    if (!result.isSuccess())
                        return result;
                }
            }
        }
        else {
            // The message parameter is reused here for the error text.
            message = "Source folder does not exist (" + inputDirName + ")";
            Log.d("", message);
            return new Result(Errors.DIR_NOT_FOUND, message);
        }

        return Result.resultOK();
    }

    public static Result copyFileTo(String inputFileName, String outputDirName) {
        return copyFileTo(inputFileName, outputDirName, true, false, null);
    }

    public static Result copyFileTo(String inputFileName, String outputDirName, boolean overwrite,
                                    boolean createDir, ConvertData convertData) {
        // The target keeps the source's short name inside outputDirName.
        String outputFileName = pathCombine(outputDirName, extractFileName(inputFileName));
        return copyFile(inputFileName, outputFileName, overwrite, createDir, convertData);
    }

    public static Result copyFile(String inputFileName, String outputFileName) {
        return copyFile(inputFileName, outputFileName, true, false);
    }

    public static Result copyFile(String inputFileName, String outputFileName, boolean overwrite) {
        return copyFile(inputFileName, outputFileName, overwrite, false);
    }

    public static Result copyFile(String inputFileName, String outputFileName, boolean overwrite, boolean createDirectory) {
        return copyFile(inputFileName, outputFileName, overwrite, createDirectory, null);
    }

    public static Result copyFile(String inputFileName, String outputFileName, boolean overwrite, boolean createDirectory, ConvertData convertData) {
        return copyFile(inputFileName, outputFileName, overwrite, createDirectory, convertData, null);
    }
    // Refuses a missing source, and refuses an existing target unless overwrite is set. A missing
    // target is created first, along with its folder when createDirectory is set. The source is
    // then streamed in chunks through the optional converter while the dialog shows progress in
    // bytes. Any exception becomes a resultException carrying its message.
    public static Result copyFile(String inputFileName, String outputFileName, boolean overwrite,
                                  boolean createDirectory, ConvertData convertData, ProgressDialog progressDialog) {

        if (!checkFileExists(inputFileName)) {
            String message = "File does not exist (" + inputFileName + ")";
            Log.d("", message);
            return new Result(Errors.FILE_NOT_FOUND, message);
        }

        boolean fileExists = checkFileExists(outputFileName);
        if (!overwrite && fileExists) {
            String message = "Saving file error";
            Log.d("", message);
            return Result.resultError(Errors.CANT_OVERWRITE_FILE, message);
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            // An existing target is not recreated; opening it with FileOutputStream below
            // truncates it.
            if (!fileExists) {
                if (createDirectory) {
                    String outputDirName = extractDirectoryName(outputFileName);
                    if (!createDir(outputDirName))
                    {
                        String message = String.format("Creating destination folder error (%s)", outputDirName);
                        Log.d("", message);
                        return Result.resultError(Errors.CANT_CREATE_DIRECTORY, message);
                    }
                }
                if (!createNewFile(outputFileName))
                {
                    String message = String.format("Creating destination file error (%s)", outputFileName);
                    Log.d("", message);
                    return Result.resultError(Errors.CANT_CREATE_FILE, message);
                }
            }

            long msInterval = 500;
            long progressTime = 0;
            long progressPosition = 0;
            long fileSize = getFileSize(inputFileName);

            if (progressDialog != null) {
                progressDialog.setProgress(0);
                // The progress maximum is the source size in bytes, cast to int like the position
                // set below.
                progressDialog.setMax((int) fileSize);
                progressTime = System.currentTimeMillis();
            }

            int len, bufSize = 1024;

            in = new FileInputStream(inputFileName);
            out = new FileOutputStream(outputFileName);

            if (convertData != null && convertData instanceof ConvertDataEx) {
                bufSize = ((ConvertDataEx) convertData).getBufSize(bufSize);
            }

            byte[] buf = new byte[bufSize];
            // The loop ends when read returns -1 at end of file, or 0 as with a zero-size buffer.
            while ((len = in.read(buf, 0, bufSize)) > 0){
                if (convertData == null)
                    out.write(buf, 0, len);
                else {
                    byte[] b_out = convertData.convert(buf, 0, len);
                    out.write(b_out, 0, b_out.length);
                }
                progressPosition += len;

                if (progressDialog != null) {
                    long t = System.currentTimeMillis();
                    // Progress is pushed at most about every 500 ms: with chunks read every 100
                    // ms, roughly every sixth chunk updates the dialog.
                    if (t - progressTime > msInterval) {
                        progressDialog.setProgress((int) progressPosition);
                        progressTime = System.currentTimeMillis();
                    }
                }
            }
            // A final update after the loop makes the dialog reach the full count even when the
            // last chunks fell inside an interval.
            if (progressDialog != null) {
                progressDialog.setProgress((int) progressPosition);
            }
            out.flush();
            // Streams are closed here and again in finally; Closeable.close has no effect on an
            // already closed stream.
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("", "CommonHelper.copyFile: " + e.getMessage());
            return Result.resultException(e.getMessage());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }

        return Result.resultOK();
    }

    // Appends to the file, creating it and its folder when missing.
    public static Result appendToFile(String fn, byte[] buffer) {
        return writeToFile(fn, buffer, true, true, false, true, null);
    }

    // overwrite is also passed as saveMode, which the full variant's guard checks: false refuses
    // an existing file, true truncates and rewrites it.
    public static Result writeToFile(String fn, byte[] buffer, boolean overwrite) {
        return writeToFile(fn, buffer, overwrite, false, overwrite, true, null);
    }
    // An existing file is accepted only with saveMode or append set; append then chooses between
    // extending and truncating it. A missing file is created first, along with its folder only
    // when createDir is set. The converter, if given, sees the whole buffer in one call.
    public static Result writeToFile(String fn, byte[] buffer, boolean overwrite,
                                     boolean append, boolean saveMode, boolean createDir, ConvertData convertData) {

        boolean fileExists  = checkFileExists(fn);
        if (fileExists && !saveMode && !append) {
            String message = "Overwrite destination file eror";
            Log.d("", message);
            return Result.resultError(Errors.CANT_OVERWRITE_FILE, message);
        }

        OutputStream out = null;
        try {
            if (!fileExists) {
                if (createDir) {
                    String outputDirName = extractDirectoryName(fn);
                    if (!createDir(outputDirName)) {
                        String message = String.format("Creating destination folder error (%s)", outputDirName);
                        Log.d("", message);
                        return Result.resultError(Errors.CANT_CREATE_DIRECTORY, message);
                    }
                }
                if (!createNewFile(fn)) {
                    String message = String.format("Creating destination file error (%s)", fn);
                    Log.d("", message);
                    return Result.resultError(Errors.CANT_CREATE_FILE, message);
                }
            }

            out = new FileOutputStream(fn, append);
            int len = buffer.length;

            if (convertData == null)
                out.write(buffer, 0, len);
            else {
                byte[] b_out = convertData.convert(buffer, 0, len);
                out.write(b_out, 0, b_out.length);
            }
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("", "CommonHelper.copyFile: " + e.getMessage());
            return Result.resultException(e.getMessage());
        } finally {
            closeQuietly(out);
        }

        return Result.resultOK();
    }

    // Appends text to the file, creating it and its folder when missing.
    public static Result appendToFile(String fn, String s) {
        return writeToFile(fn, s, true, true, false, true);
    }

    // Same overwrite-to-saveMode mapping as the byte overload.
    public static Result writeToFile(String fn, String s, boolean overwrite) {
        return writeToFile(fn, s, overwrite, false, overwrite, true);
    }
    // Same guard and creation steps as the byte writeToFile. The text is always encoded as
    // windows-1250, and characters that charset can't hold are written as its replacement bytes by
    // OutputStreamWriter.
    public static Result writeToFile(String fn, String s, boolean overwrite, boolean append, boolean saveMode, boolean createDir) {

        boolean fileExists  = checkFileExists(fn);
        if (fileExists && !saveMode && !append) {
            String message = "Overwrite destination file error";
            Log.d("", message);
            return Result.resultError(Errors.CANT_OVERWRITE_FILE, message);
        }

        FileOutputStream os = null;
        try {
            if (!fileExists) {
                if (createDir) {
                    String outputDirName = extractDirectoryName(fn);
                    if (!createDir(outputDirName)) {
                        String message = String.format("Creating destination folder error (%s)", outputDirName);
                        Log.d("", message);
                        return Result.resultError(Errors.CANT_CREATE_DIRECTORY, message);
                    }
                }
                if (!createNewFile(fn)) {
                    String message = String.format("Creating destination file error (%s)", fn);
                    Log.d("", message);
                    return Result.resultError(Errors.CANT_CREATE_FILE, message);
                }
            }

            os = new FileOutputStream(fn, append);
            OutputStreamWriter osw = new OutputStreamWriter(os, Charset.forName("windows-1250"));

            // Then you're ready to write. Write everything you need.
            osw.write(s);

            // You as well need to flush!
            osw.flush();

            // And then close the needed components.
            osw.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("", "CommonHelper.copyFile: " + e.getMessage());
            return Result.resultException(e.getMessage());
        } finally {
            closeQuietly(os);
        }

        return Result.resultOK();
    }

    // Both checks run before the rename: the source must be a regular file and nothing, file or
    // folder, may exist at the target. A false from File.renameTo becomes a generic ERROR with no
    // further detail.
    public static Result renameFile(String srcFileName, String dstFileName) {
        File srcFile = new File(srcFileName);
        if (!srcFile.exists() || !srcFile.isFile()) {
            String message = "Source file does not exist (" + srcFileName + ")";
            Log.d("", message);
            return Result.resultError(Errors.FILE_NOT_FOUND, message);
        }

        File dstFile = new File(dstFileName);
        if (dstFile.exists()) {
            String message = "Source file exists (" + dstFileName + ")";
            Log.d("", message);
            return Result.resultError(Errors.FILE_DEST_EXISTS, message);
        }

        if (!srcFile.renameTo(dstFile))
            return Result.resultError(Errors.ERROR, "Rename error");

        return Result.resultOK();
    }

    // With an empty directory, fileName is used as the full path.
    public static Result deleteFile(String directory, String fileName) {
        String path = !TextUtils.isEmpty(directory) ? pathCombine(directory, fileName): fileName;
        return deleteFile(path);
    }

    // Only regular files are deleted; a directory path gives FILE_NOT_FOUND.
    public static Result deleteFile(String fileName) {
        File file = new File(fileName);
        if (!file.exists() || !file.isFile()) {
            String message = "File does not exist (" + fileName + ")";
            Log.d("", message);
            return Result.resultError(Errors.FILE_NOT_FOUND, message);
        }

        if (!file.delete())
            return Result.resultError(Errors.ERROR, "Remove error");

        return Result.resultOK();
    }

    // A missing file or a directory gives the epoch Date(0) instead of null, so callers must
    // compare against it.
    public static Date getFileLastModifiedDate(String fileName) {

        File file = new File(fileName);
        if (!file.exists() || !file.isFile()) {
            Log.d("", "File does not exist (" + fileName + ")");
            return new Date(0);
        }

        return new Date(file.lastModified());
    }

    // Adds bare file names to the caller's list without their folder. A name found in two folders
    // is therefore listed twice. includeFolders turns on descent into subfolders; folder names
    // themselves are never added.
    public static Result getFilesInDir(String dirName, ArrayList<String> list, boolean includeFolders) {
        return getFilesInDirInternal(dirName, "", list, includeFolders);
    }

    private static Result getFilesInDirInternal(String dirName, String folderName, ArrayList<String> list, boolean includeFolders) {
        if (list == null)
            list = new ArrayList<>();
        File dir = new File(dirName);
        if (!dir.exists()){
            String message = "Folder/file does not exist (" + dir.getPath() + ")";
            Log.d("", message);
            return Result.resultError(Errors.FILE_NOT_FOUND, message);
        }
        File[] files = dir.listFiles();
        // A file, or a folder that can't be read, gives no listing.
        if (files == null)
            return Result.resultError(Errors.DIR_NOT_FOUND, "Not a folder (" + dir.getPath() + ")");
        // Files of this folder are added before any subfolder is visited, so each folder's names
        // are grouped together.
        for (File f: files) {
            if (f.isFile())
                list.add(f.getName());
        }
        if (includeFolders) {
            for (File f: files) {
                if (f.isDirectory()) {
                    String newFolderName = folderName;
                    if (!TextUtils.isEmpty(folderName))
                        newFolderName = pathCombine(folderName, f.getName());
                    // A failure in any subfolder stops the walk and is returned; names already
                    // added stay in the list.
                    Result result = getFilesInDirInternal(f.getAbsolutePath(), newFolderName, list, includeFolders);
                    if (!result.isSuccess())
                        return result;
                }
            }
        }

        return Result.resultOK();
    }

    // Default charset for reading is Windows-1250.
    private static String readTextFileContent(String fileName) throws FileNotFoundException, IOException {
        return readTextFileContent(fileName, "Windows-1250");
    }

    // The file is read in 250-byte chunks and each chunk is decoded on its own, which keeps
    // characters whole only for single-byte charsets such as the default. An unsupported charset
    // falls back to the platform default. The result is trimmed, so leading and trailing blank
    // lines and spaces are dropped.
    private static String readTextFileContent(String fileName, String charset) throws FileNotFoundException, IOException {
        File file = new File(fileName);

        InputStream instream = new FileInputStream (file);
        StringBuilder content = new StringBuilder();

        boolean useCharset = !TextUtils.isEmpty(charset);
        boolean supportsCharset = Charset.isSupported(charset);

        byte[] buffer = new byte[250];

        // read the file in chunks of the buffer size
        int bytesRead;
        try {
            while((bytesRead = instream.read(buffer)) != -1) {
                if (useCharset && supportsCharset)
                    content.append(new String(buffer, 0, bytesRead, charset));
                else
                    content.append(new String(buffer, 0, bytesRead));
                buffer = new byte[250];
            }
        } finally {
            // close the file again
            instream.close();
        }

        return content.toString().trim();
    }

    // Returns null both for a missing file and for a read error, otherwise the trimmed text.
    public static String readAllText(String fileName)
    {
        try {
            if (checkFileExists(fileName))
                return readTextFileContent(fileName);
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public synchronized static void appendTextToFileInAppDir(Context context, String fileName, String text) {
        appendTextToFileInAppDir(context, fileName, text, true);
    }

    // Does nothing without a context. The text goes to a file in the application's external
    // storage folder. When the first append fails and the folder is missing, the folder is created
    // and the append tried once more; the retry's result is dropped. Both overloads are
    // synchronized on the class, so appends made through them don't interleave.
    public synchronized static void appendTextToFileInAppDir(Context context, String fileName, String text, boolean newLine) {

        if (context == null)
            return;

        String dirName = FileHelper.getSDDirectoryForApplication(context);
        fileName = FileHelper.pathCombine(dirName, fileName);
        if (!FileHelper.appendTextToFile(fileName, text, newLine)) {
            File dir = new File(dirName);
            if (!dir.exists())
            {
                FileHelper.createDir(dirName);
            }

            FileHelper.appendTextToFile(fileName, text, newLine);
        }
    }

    public static boolean appendTextToFile(String fileName, String text) {
        return appendTextToFile(fileName, text, false);
    }

    // The parent folder must already exist, or createNewFile throws and false is returned.
    // FileWriter opens the file in append mode and uses the platform default charset. With newLine
    // set, "\r\n" follows the text.
    public static boolean appendTextToFile(String fileName, String text, boolean newLine)
    {
        FileWriter out = null;
        try {
            File file = new File(fileName);
            if (!file.exists() )
                file.createNewFile();
            // true to set append to file flag
            out = new FileWriter(file, true);
            out.write(text);
            if (newLine)
                out.write("\r\n");
            out.flush();
            out.close();
        }catch (IOException e) {
            e.printStackTrace();
            return  false;
        } finally {
            closeQuietly(out);
        }

        return true;
    }

    // Appends raw encoded bytes with no line break and no result; failures are only printed. An
    // unsupported charset name falls back to the platform default encoding.
    public static void appendTextToFile(String psFile, String text, String charsetName)
    {
        FileOutputStream fos = null;
        try
        {
            boolean isCharset = !TextUtils.isEmpty(charsetName);
            boolean isSupportedCharset = Charset.isSupported(charsetName);
            File file = new File(psFile);
            if (!file.exists() )
                file.createNewFile();
            fos = new FileOutputStream(file, true); // open for appending is desired.
            FileChannel fc = fos.getChannel();
            ByteBuffer bb;
            if (isCharset && isSupportedCharset)
                bb = ByteBuffer.wrap(text.getBytes(charsetName));
            else
                bb = ByteBuffer.wrap(text.getBytes());
            fc.write(bb);
            fc.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            closeQuietly(fos);
        }
    }

    // Copies the named database from the app's databases folder to the root of external storage
    // under the same name, replacing any file there. IO errors are only printed.
    public static void copyDatabaseToExternalStorage(Context context, String dbName) {
        File sd = Environment.getExternalStorageDirectory();

        String dbFilePath = getDatabaseFilePath(context, dbName);
        File inDbFile = new File("", dbFilePath);
        File outDbFile = new File(sd, dbName);

        FileChannel src = null, dst = null;
        try {
            src = new FileInputStream(inDbFile).getChannel();
            dst = new FileOutputStream(outDbFile).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(src);
            closeQuietly(dst);
        }
    }

    // Copies the asset with the same name as the database over the database path, replacing any
    // existing file. IO errors, including a databases folder that doesn't exist yet, are only
    // printed.
    public static void copyDatabaseFromAssets(Context context, String dbName) {
        File dbFile = context.getDatabasePath(dbName);

        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            myInput = context.getAssets().open(dbName);
            myOutput = new FileOutputStream(dbFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, len);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(myInput);
            closeQuietly(myOutput);
        }
    }

    // Accepts null and prints IOExceptions instead of throwing, so calls in finally blocks don't
    // replace the Result already being returned.
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
