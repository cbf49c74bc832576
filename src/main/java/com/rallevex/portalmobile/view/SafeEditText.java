/*
 * Extends AppCompatEditText so that the input connection handed to an input method is a dynamic
 * proxy around the normal one. The proxy's handler rewrites a null text argument of commitText to
 * an empty string and forwards every call to the real connection, otherwise unchanged.
 * NoOpInputConnection serves only as the source of the proxy's interface list; this code never
 * calls its methods.
 */
package com.rallevex.portalmobile.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SafeEditText extends AppCompatEditText {
    public SafeEditText(Context context) {
        super(context);
    }

    public SafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection connection = super.onCreateInputConnection(outAttrs);
        // With no base connection there is nothing to forward to, so null is returned as is.
        if (connection == null) {
            return null;
        }
        try {
            // getInterfaces on NoOpInputConnection returns only InputConnection, so the proxy
            // implements exactly that interface. Every call on it, including equals, hashCode and
            // toString, goes through the handler below.
            InputConnection proxyConn = (InputConnection) Proxy.newProxyInstance(
                    InputConnection.class.getClassLoader(),
                    NoOpInputConnection.class.getInterfaces(),
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            try {
                                // Matches by method name and two arguments; a commitText call with
                                // another argument count passes through untouched.
                                if (TextUtils.equals(method.getName(), "commitText")) {
                                    // commitText的文本为null时替换为空字符串
                                    if (args != null && args.length == 2 && args[0] == null) {
                                        args[0] = "";
                                    }
                                }
                            } catch (Exception ex) {
                                // A failure while inspecting arguments is printed, and the call
                                // still goes through.
                                ex.printStackTrace();
                            }
                            // Forwards to the wrapped connection with the possibly patched
                            // arguments and returns its result.
                            return method.invoke(connection, args);
                        }
                    });
            return proxyConn;
        } catch (Exception e) {
            // If the proxy can't be built, null is returned instead of the unwrapped connection,
            // so the view then offers no input connection.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Each method declared here does nothing and returns false, 0 or null; only its interface list
     * is read, by onCreateInputConnection.
     */
    public static class NoOpInputConnection implements InputConnection {
        @Override
        public boolean beginBatchEdit() {
            return false;
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
            return false;
        }

        /**
         * Has an empty body because nothing is held to free.
         */
        @Override
        public void closeConnection() {

        }

        @Override
        public boolean commitCompletion(CompletionInfo text) {
            return false;
        }

        @Override
        public boolean commitContent(@NonNull InputContentInfo inputContentInfo, int flags,
                                     @Nullable Bundle opts) {
            return false;
        }

        @Override
        public boolean commitCorrection(CorrectionInfo correctionInfo) {
            return false;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            return false;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            return false;
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            return false;
        }

        @Override
        public boolean endBatchEdit() {
            return false;
        }

        @Override
        public boolean finishComposingText() {
            return false;
        }

        /**
         * Returns 0, meaning no capitalization mode flags.
         */
        @Override
        public int getCursorCapsMode(int reqModes) {
            return 0;
        }

        /**
         * Null results here report that no text is available.
         */
        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
            return null;
        }

        @Override
        public Handler getHandler() {
            return null;
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            return null;
        }

        @Override
        public CharSequence getTextAfterCursor(int n, int flags) {
            return null;
        }

        @Override
        public CharSequence getTextBeforeCursor(int n, int flags) {
            return null;
        }

        @Override
        public boolean performContextMenuAction(int id) {
            return false;
        }

        @Override
        public boolean performEditorAction(int editorAction) {
            return false;
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            return false;
        }

        @Override
        public boolean reportFullscreenMode(boolean enabled) {
            return false;
        }

        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode) {
            return false;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return false;
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            return false;
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            return false;
        }

        @Override
        public boolean setSelection(int start, int end) {
            return false;
        }
    }
}
