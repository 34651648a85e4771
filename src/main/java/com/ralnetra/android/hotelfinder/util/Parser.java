/*
 * Reads a UTF-8 character stream of "$_$"-terminated text fields that follow a start tag named by
 * the subclass. parse(InputStream) first calls skipToContent, which scans '>'-ended tokens until
 * it finds the start tag; on a fault tag it logs the fault body and throws IOException. The
 * subclass's parse() then pulls fields through nextString, nextInt, nextDouble and skip. These
 * share one stream buffer, its length and its read offset, refilled from the reader when used up,
 * so calls must follow the stream's field order.
 */
package com.ralnetra.android.hotelfinder.util;

import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.logger.RemoteLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class Parser<T> {

    private static final String FAULT               = "<Fault>";
    private static final int    TOKEN_BUFFER_STEP   = 1024;

    private InputStreamReader mReader       = null;
    private char[]            mTokenBuffer  = new char[2048];
    private char[]            mStreamBuffer = new char[8192];

    /**
     * -1 until the first read; mStreamOffset is the index of the next unread char in
     * mStreamBuffer.
     */
    private int mStreamLen    = -1;
    private int mStreamOffset = -1;

    /**
     * Implementations read the content fields with the next* and skip methods, in the order they
     * appear in the stream.
     */
    protected abstract T parse();

    public final T parse(InputStream inputStream) throws IOException {
        mReader = new InputStreamReader(inputStream, "UTF-8");
        mStreamOffset = 0;

        skipToContent();
        return parse();
    }

    /**
     * Reads the next token, which ends with the "$_$" separator, and returns it without the separator.
     */
    protected final String nextString() throws IOException {
        // The three-char window starts as 'A' and survives buffer refills, so a "$_$" split across
        // two reads is still found.
        char minusTwo, minusOne = 'A';
        int i;
        char minusZero = 'A';

        String result = "";

        char[] tokenBuffer = mTokenBuffer;
        char[] streamBuffer = mStreamBuffer;

        int tokenEnd = 0, tokenBufferLen = tokenBuffer.length;

        do {
            int streamLen = mStreamLen;
            int streamStart = mStreamOffset;

            for (i = streamStart; i < streamLen; i++) {
                minusTwo = minusOne;
                minusOne = minusZero;
                minusZero = streamBuffer[i];

                tokenBuffer[tokenEnd++] = minusZero;
                // When the array is full, it is grown and stored in mTokenBuffer, so later calls
                // keep the larger array.
                if (tokenEnd == tokenBufferLen) {
                    tokenBuffer = expandTokenBuffer();
                    tokenBufferLen = tokenBuffer.length;
                }
                if (minusTwo == '$' && minusOne == '_' && minusZero == '$') {
                    // Drops the separator: "12$_$" gives tokenEnd 5 and returns "12".
                    result = String.valueOf(tokenBuffer, 0, tokenEnd - 3);

                    mStreamOffset = i + 1;
                    return result;
                }
            }
            // The chunk is used up, so the next chunk is read from index 0. If the stream ends
            // first, the partial token is dropped and "" is returned.
            mStreamOffset = 0;

        } while ((mStreamLen = mReader.read(streamBuffer)) != -1);

        return result;
    }

    protected final int nextInt() throws IOException {
        String result = nextString();
        // An empty token, including one at end of stream, gives 0; non-numeric text makes
        // Integer.valueOf throw NumberFormatException.
        return (!result.isEmpty()) ? Integer.valueOf(result) : 0;
    }

    protected final double nextDouble() throws IOException {
        String result = nextString();
        return (!result.isEmpty()) ? Double.parseDouble(result) : 0;
    }

    /**
     * Skips the stream up to and including the next "$_$" separator.
     */
    protected final void skip() throws IOException {
        char minusTwo, minusOne = 'A';
        int i;
        char minusZero = 'A';

        char[] streamBuffer = mStreamBuffer;

        do {
            int streamLen = mStreamLen;
            int streamStart = mStreamOffset;

            for (i = streamStart; i < streamLen; i++) {
                minusTwo = minusOne;
                minusOne = minusZero;
                minusZero = streamBuffer[i];

                if (minusTwo == '$' && minusOne == '_' && minusZero == '$') {
                    mStreamOffset = i + 1;
                    return;
                }
            }
            mStreamOffset = 0;

        } while ((mStreamLen = mReader.read(streamBuffer)) != -1);
    }

    protected abstract String getContentTagName();

    /**
     * Advances the stream past the content start tag; a fault tag is logged and reported as an IOException.
     */
    private void skipToContent() throws IOException {
        StringBuilder startBuilder = new StringBuilder("<").append(getContentTagName()).append('>');
        String startStr = startBuilder.toString();

        String result = "";

        char[] tokenBuffer = mTokenBuffer;
        char[] streamBuffer = mStreamBuffer;

        int tokenEnd = 0, tokenBufferLen = tokenBuffer.length;

        // Tokens end at each '>': "<?xml?><Result>" yields "<?xml?>" and then "<Result>", each
        // compared whole. If the stream ends without a match, this returns with mStreamLen at -1,
        // and later reads return "".
        while ((mStreamLen = mReader.read(streamBuffer)) != -1) {

            int streamLen = mStreamLen;
            for (int i = 0; i < streamLen; i++) {
                char current = streamBuffer[i];

                tokenBuffer[tokenEnd++] = current;
                if (tokenEnd == tokenBufferLen) {
                    tokenBuffer = expandTokenBuffer();
                    tokenBufferLen = tokenBuffer.length;
                }

                if (current == '>') {
                    result = String.valueOf(tokenBuffer, 0, tokenEnd);
                    tokenEnd = 0;
                    if (result.equals(startStr)) {
                        // The rest of this chunk is left for nextString to read.
                        mStreamOffset = i + 1;
                        return;
                    } else if (result.equals(FAULT)) {
                        IOException exception = new IOException("Faulty response");
                        // Reads the fault body, from just past the fault tag up to the next
                        // separator, so it is logged with the exception.
                        mStreamOffset = i + 1;
                        RemoteLogger.log(exception, null, nextString());
                        throw exception;
                    }
                }
            }
        }
    }

    private char[] expandTokenBuffer() {
        char[] currentTokenBuffer = mTokenBuffer;
        // Grows by TOKEN_BUFFER_STEP and copies every char, for example from 2048 to 3072.
        char[] newTokenBuffer = new char[currentTokenBuffer.length + TOKEN_BUFFER_STEP];

        int size = currentTokenBuffer.length;
        for (int i = 0; i < size; i++) {
            newTokenBuffer[i] = currentTokenBuffer[i];
        }
        mTokenBuffer = newTokenBuffer;
        MelonLog.i("PARSER", "Expanded to: " + newTokenBuffer.length);
        return newTokenBuffer;
    }
}
