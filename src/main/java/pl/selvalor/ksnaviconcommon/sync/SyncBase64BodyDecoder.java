/*
 * Extracts every string value whose key is "body" (matched in any case) from JSON-like text read
 * off an InputStream, Base64-decodes it and appends the result as UTF-8 text to sbBodyString.
 * readAndDecodeBody runs a small state machine over 1024-char reads and passes body characters
 * through appendValueBuffer into sbBody. decodeBody runs whenever sbBody reaches base64BufLen
 * chars, and once more when the value's closing quote arrives. Bytes of a UTF-8 sequence split
 * between chunks wait in base64TailBytes, and one decoded char waits in lastChar until the next
 * chunk. The stream is closed at the end, so each instance reads once; the result is then read
 * through getSbBodyString or getBodyJsonObject.
 */
package pl.selvalor.ksnaviconcommon.sync;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.Stoper;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.FileHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SyncBase64BodyDecoder {

    private InputStream mStream;
    private long contentLen; // Content Lenght - całkowity odpowiedzi

    private String dateTimePrefix; // Czas synchronizacji bez separatorów

    // Pending base64 text of the current chunk with backslashes removed; it never holds more than
    // base64BufLen chars and each decodeBody call empties it.
    private StringBuilder sbBody = new StringBuilder();
    // Grows across every body value in the input; nothing here clears it.
    private StringBuilder sbBodyString = new StringBuilder(); // Tu jsonBody (zdekodowany json):

    // Counts chars returned by the reader, not raw stream bytes, and covers the whole input, not
    // just the body.
    private long totalBytes = 0;
    // A multiple of 4, so a full chunk is made of whole base64 quartets: 200 chars decode to
    // exactly 150 bytes and no quartet is split between two decode calls.
    private int base64BufLen = 200; // Buffor base64
    // Last byte of the previous decoded chunk, tail bytes included; 0 means none yet and turns off
    // the rejoin check in decodeBody.
    private byte lastBase64Byte = 0;
    // Decoded char held back from the previous chunk and put in front of the next one; this is
    // separate from the char local of the same name in readAndDecodeBody.
    private String lastChar = "";
    // Trailing bytes of an incomplete UTF-8 sequence at the end of the previous chunk. They are
    // decoded together with the next chunk.
    private byte[] base64TailBytes = new byte[0];


    public SyncBase64BodyDecoder(InputStream stream, long contentLen) {
        this.mStream = stream;
        this.contentLen = contentLen;
    }

    // Reads json_entity.txt from the SD directory and times readAndDecodeBody with Stoper. It then
    // writes the decoded text to json_result.txt and shows the time, the decoded length and the
    // char count in a dialog; a missing file only prints the stack trace.
    public static void test(Activity activity) {

        String path = FileHelper.getSDDirectoryFilePath(NaviconApplication.getInstance().getApplicationContext(), null, "json_entity.txt");
        try {
            FileInputStream fStream = new FileInputStream(path);
            SyncBase64BodyDecoder bodyDecoder = new SyncBase64BodyDecoder(fStream, 0);

            Stoper.start("readAndDecodeBody");
            bodyDecoder.readAndDecodeBody();
            double elapsedTime = Stoper.stop("readAndDecodeBody");

            FileHelper.appendTextToFileInAppDir(activity.getApplicationContext(),
                    "json_result.txt", bodyDecoder.getSbBodyString().toString(), false);


            String msg = String.format(Locale.getDefault(), "Czas: %1.3f\nDługość: %d\nTotal: %d",
                    elapsedTime,
                    bodyDecoder.getSbBodyString().length(),
                    bodyDecoder.getTotalBytes());

            DialogHelper.showDialogOk(activity, "Decode body", msg);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


    }

    // Parses everything decoded so far and throws JSONException unless that text, including the
    // joined text of several body values, is one JSON object.
    public JSONObject getBodyJsonObject() throws JSONException {
        return new JSONObject(sbBodyString.toString());
    }

    public StringBuilder getSbBodyString() {
        return sbBodyString;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    // Returns this so a call can chain into getBodyJsonObject. An IOException is printed and ends
    // the read, keeping what was already decoded, and the reader is closed in every case, which
    // also closes the given stream.
    public SyncBase64BodyDecoder readAndDecodeBody() {
        dateTimePrefix = DateTimeHelper.dateTimeToString(new Date()).replace(" ", "_").replace("-", "").replace(":", "");

        // Bytes become chars in the platform default charset.
        InputStreamReader streamReader = new InputStreamReader(mStream);
        // Stack służy do otwierania i zamykania {} oraz []
        Stack<String> stack = new Stack<String>();
        StringBuilder sbName = new StringBuilder();

        // Cały result
        int bufferLen = 1024;
        char[] buffer = new char[bufferLen];
        int charsRead = 0;
        StringBuilder sb = new StringBuilder();

        boolean isNameString = false;
        String name = "";
        boolean isNodeValueString = false;
        boolean isBody = false;

        // Previous char, used to tell an escaped quote from a closing one; it carries over between
        // reads, so a backslash at the end of one read still escapes a quote at the start of the
        // next.
        char lastChar = ' ';

        try {

            // Ends at end of stream, where read returns -1.
            while ((charsRead = streamReader.read(buffer)) > 0) {

                totalBytes += charsRead;

                for (int i = 0; i < charsRead; i++) {

                    char c = buffer[i];

                    if (!isBody) {
                        sb.append(c);
                    }

                    // Inside a value string, an unescaped quote closes it and any other char is
                    // buffered, going to sbBody for a body value.
                    if (isNodeValueString) {
                        // Zamknięcie wartości (cudzysłów bez escape):
                        if (c == '"' && lastChar != '\\') {
                            isNodeValueString = false;
                            // Closing quote of a body value: what is left in sbBody is decoded as
                            // the final chunk, which also flushes the held-back char.
                            if (isBody) {
                                sb.append(c);
                                isBody = false;
                                // Deklodowanie:
                                decodeBody(true);
                            }
                            // Zerowanie name
                            name = "";

                        } else {
                            if (isBody) {
                                // Always at least 1, because decodeBody empties sbBody as soon as
                                // it reaches base64BufLen.
                                int bufSpace = base64BufLen - sbBody.length();
                                // Takes a whole run of chars in one call; the run stops before the
                                // closing quote, so that quote is handled on the next pass.
                                int charCount = appendValueBuffer(sbBody, buffer, i, charsRead, bufSpace);
                                if (sbBody.length() == base64BufLen) {
                                    decodeBody(false);
                                }
                                // Skips the consumed run. Example: at i=10 with charCount 50, i
                                // becomes 59 and then 60 after the loop increment, so lastChar is
                                // read from buffer[59], the last char taken.
                                i += charCount - 1;

                            } else {
                                sbName.append(c);
                            }
                        }

                    } else if (isNameString) {
                        // Zamknięcie nazwy
                        if (c == '"') {
                            isNameString = false;
                        } else {
                            name += c;
                        }

                    } else {

                        if (c == '"') {
                            // An empty name means this quote opens a key; otherwise a key was
                            // already read, so the quote opens its value.
                            if (TextUtils.isEmpty(name)) { // Przed nazwą
                                isNameString = true;
                            } else {  // Po nazwie: :
                                isNodeValueString = true;
                                // Matching ignores case, so "Body" and "BODY" also start base64
                                // decoding.
                                if (name.equalsIgnoreCase("body")) {
                                    isBody = true;
                                }

                            }
                        } else if (c == '{') {
                            stack.push("START_OBJ");
                            // Opening an object or array clears name, so the next quote inside it
                            // opens a key.
                            name = "";

                        } else if (c == '}') {
                            stack.pop();

                        } else if (c == '[') {
                            stack.push("START_ARRAY");
                            name = "";
                        } else if (c == ']') {
                            stack.pop();
                        } else if (c == ',') {
                            // A comma ends a member, so after a non-string value such as 5 in
                            // "a":5 the key no longer sits in name.
                            name = "";
                        }

                    }
                    // Read after i may have been moved forward, so this holds the last char
                    // actually consumed.
                    lastChar = buffer[i];
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                streamReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return this;
    }

    /**
     * Dopisuje do sb znaki z bufora aż do zamykającego cudzysłowu lub limitu maxLength<br/>
     * (przy okazji usuwając escapeChar "\").
     *
     * @param sb
     * @param buffer
     * @param start     Start odczytu z bufora
     * @param end       Koniec bufora
     * @param maxLength Maksymalny obszar do odczytu
     */
    private int appendValueBuffer(StringBuilder sb, char[] buffer, int start, int end, int maxLength) {
        // takenCount counts chars taken, starting with buffer[start], which the caller has already
        // checked is not a closing quote.
        int takenCount = 1;
        int i = start + 1;
        boolean hasEscapeChar = false;
        while (i < end && takenCount < maxLength) {
            // On the first step buffer[i - 1] is buffer[start], so a backslash there is noticed
            // too.
            if (buffer[i - 1] == '\\' || buffer[i] == '\\') {
                hasEscapeChar = true;
            }
            // An unescaped quote ends the value and is not taken. Example: starting at a in ab\/c"
            // the loop takes the 5 chars a, b, \, / and c, then stops at the quote.
            if (buffer[i] == '"' && buffer[i - 1] != '\\') {
                break;
            }
            takenCount++;
            i++;
        }

        sb.append(buffer, start, takenCount);
        if (hasEscapeChar) {
            int indexOf;
            // Removes every backslash in sb, so sb grows by fewer chars than the count returned:
            // in the example sb gains ab/c (4 chars) while 5 is returned, and the caller still
            // skips all 5 buffer chars.
            while ((indexOf = sb.indexOf("\\")) >= 0) {
                sb.delete(indexOf, indexOf + 1);
            }
        }
        return takenCount;
    }

    /**
     * Dekodowanie buffora + ostatni nieodkodowany z poprzedniego.<br/>
     * Nie uznaje sie znaku \ za escape.
     *
     * @param isLastBuffer
     */
    private void decodeBody(boolean isLastBuffer) {
        try {
            String decodedFromBase64 = "";

            // When sbBody is empty, for example when a body's length is an exact multiple of
            // base64BufLen, only the held-back char is flushed.
            if (sbBody.length() > 0) {

                // The text must be valid base64; otherwise Base64.decode throws
                // IllegalArgumentException, which passes out of readAndDecodeBody.
                byte[] bodyBytes = Base64.decode(sbBody.toString(), Base64.DEFAULT);
                // Puts the bytes of a UTF-8 sequence left unfinished by the previous chunk in
                // front of this chunk, so they decode together with their continuation bytes.
                if (base64TailBytes.length > 0) {
                    byte[] joined = new byte[base64TailBytes.length + bodyBytes.length];
                    System.arraycopy(base64TailBytes, 0, joined, 0, base64TailBytes.length);
                    System.arraycopy(bodyBytes, 0, joined, base64TailBytes.length, bodyBytes.length);
                    bodyBytes = joined;
                }
                // The last chunk keeps no tail: an unfinished final sequence is decoded into
                // replacement chars, and base64TailBytes becomes empty.
                int tailLen = isLastBuffer ? 0 : incompleteTailLength(bodyBytes);
                base64TailBytes = Arrays.copyOfRange(bodyBytes, bodyBytes.length - tailLen, bodyBytes.length);
                decodedFromBase64 = new String(bodyBytes, 0, bodyBytes.length - tailLen, "UTF-8");

                // If the previous last byte and this first byte decode to one character, it
                // replaces the broken first character and the held-back one is dropped.
                if (lastBase64Byte != 0) {
                    // bodyBytes[0] is the first byte of the joined array, which is a carried tail
                    // byte when one was put in front.
                    byte[] b = new byte[]{lastBase64Byte, bodyBytes[0]};
                    String rejoinedChar = new String(b, "UTF-8");
                    if (rejoinedChar.length() < 2) {
                        decodedFromBase64 = rejoinedChar + decodedFromBase64.substring(1);
                        lastChar = "";
                    }
                }

                // Includes any tail bytes just held back, since bodyBytes is the joined array.
                lastBase64Byte = bodyBytes[bodyBytes.length - 1];
            }

            // Uzycie ostatniego nieodkodowanego stringa:
            decodedFromBase64 = lastChar + decodedFromBase64;

            // Every chunk but the last keeps its final char back. Example: held "c" plus decoded
            // "def" gives "cdef", so "cde" is appended and "f" is kept.
            if (!isLastBuffer) {
                int indexOfLastChar = decodedFromBase64.length() - 1;
                lastChar = (indexOfLastChar >= 0) ?
                        decodedFromBase64.substring(indexOfLastChar, indexOfLastChar + 1) : "";
                decodedFromBase64 = decodedFromBase64.substring(0, indexOfLastChar);
            }

            // Emptied so the next appendValueBuffer call gets the full base64BufLen of space.
            sbBody.setLength(0);
            sbBodyString.append(decodedFromBase64);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // Returns how many trailing bytes form an incomplete UTF-8 sequence, or 0 if the last sequence
    // is complete.
    private static int incompleteTailLength(byte[] bytes) {
        // Looks back at most 3 bytes and stops at the first byte that is not a continuation byte
        // (10xxxxxx), since a UTF-8 sequence is at most 4 bytes long.
        for (int k = 1; k <= 3 && k <= bytes.length; k++) {
            int b = bytes[bytes.length - k] & 0xFF;
            if ((b & 0xC0) != 0x80) {
                // The lead byte gives the sequence length. Example: bytes ending E2 82 reach E2 at
                // k=2, where need is 3 and more than 2, so 2 bytes are held; bytes ending 41 give
                // need 1, so nothing is held.
                int need = (b >= 0xF0) ? 4 : (b >= 0xE0) ? 3 : (b >= 0xC0) ? 2 : 1;
                return (need > k) ? k : 0;
            }
        }
        // Three continuation bytes with no lead byte among them are treated as complete.
        return 0;
    }

    /**
     * Ustalenie ilości do odczytu
     *
     * @param totalReadLenght
     * @param contentLenght
     * @param buffLen
     * @return
     */
    private long bytesToRead(long totalReadLenght, long contentLenght, long buffLen) {
        long left = contentLenght - totalReadLenght;
        return (left > buffLen) ? buffLen : left;
    }

}
