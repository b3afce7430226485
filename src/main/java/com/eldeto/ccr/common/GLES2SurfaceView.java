/*
 * Hosts a GLES 2.0 render surface and forwards touch, hardware-key and soft-keyboard input to a
 * GLES2Renderer as queued motion events and messages. Initialize must be called after
 * construction. It stores the renderer and handle, configures EGL and starts continuous rendering.
 * Until then the renderer field is null, and the touch and key handlers pass every event to the
 * superclass. Key presses become MSG_KEY_DOWN or MSG_KEY_UP messages carrying a mapped key code
 * and a modifier mask, and printable characters also become MSG_TEXT. IME editing goes through the
 * inner EditableInputConnection, created lazily by onCreateInputConnection, which turns commits
 * and compositions into MSG_TEXT; the key handlers and NotifyTextSelectionChanged cancel its
 * composition.
 */
package com.eldeto.ccr.common;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

public class GLES2SurfaceView extends GLSurfaceView
{
    /**
     * Set only by Initialize and cleared by Finalize. The touch, key and IME-text paths check it
     * for null, so input that arrives before Initialize or after Finalize is never pushed to a
     * renderer.
     */
    private GLES2Renderer renderer = null;
    /**
     * Stored by Initialize and only returned by GetHandle; nothing in this class reads its value.
     */
    private long handle = 0;

    public GLES2SurfaceView(Context context)
    {
        super(context);

        try
        {
            // Registers this view for the holder's surface lifecycle callbacks. A failure is
            // printed and construction continues, so the view exists even if the registration did
            // not happen.
            getHolder().addCallback(this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public GLES2SurfaceView(Context context, AttributeSet attr)
    {
        super(context, attr);

        try
        {
            // The same registration as the one-argument constructor, for views inflated from a
            // layout with attributes.
            getHolder().addCallback(this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Must run once, before the view is shown. GLSurfaceView accepts the client version and config
     * chooser only before setRenderer, setRenderer may be called only once per view, and
     * setRenderMode only after it, so these steps have to stay in this order.
     */
    public void Initialize(Context context, GLSurfaceView.Renderer r, long h)
    {
        // The cast throws ClassCastException when r is any other Renderer type, and in that case
        // nothing below runs.
        renderer = (GLES2Renderer) r;
        handle = h;
        setEGLContextClientVersion(2);

        setEGLConfigChooser(new MultisampleConfigChooser());

        // FLAG_DEBUGGABLE follows the manifest's debuggable setting. Only such builds get
        // DEBUG_CHECK_GL_ERROR, which checks glError after every GL call and throws when an error
        // is found.
        boolean isDbg = (0 != (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE));
        if(isDbg)
            setDebugFlags(DEBUG_CHECK_GL_ERROR);

        // Asks GLSurfaceView to keep the EGL context across onPause so GL resources need not be
        // rebuilt; the device can still lose the context.
        setPreserveEGLContextOnPause(true);
        setRenderer(r);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        // Focus in touch mode lets the view keep key focus and its input connection after a touch,
        // which the key handlers and the IME need.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Releases the renderer at most once. Afterwards the field is null, so the touch and key
     * handlers fall back to the superclass, and a second call does nothing.
     */
    public void Finalize()
    {
        if (renderer != null)
        {
            renderer.Finalize();
            renderer = null;
        }
    }

    /**
     * Continuous mode draws every frame. WHEN_DIRTY draws only after requestRender or a surface
     * change.
     */
    public void SetGLES2EnableAutomaticRefresh(boolean automaticRefresh)
    {
        if (automaticRefresh)
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        else
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public long GetHandle()
    {
        return handle;
    }

    public GLES2Renderer GetRenderer()
    {
        return this.renderer;
    }

    /**
     * Actions are sent to the renderer as MotionEvent's down, up, move and cancel codes. Event time
     * goes from milliseconds to seconds; for example, 12345 ms becomes 12.345. Masked actions not
     * listed here, such as hover, fall through to the superclass.
     */
    public boolean onTouchEvent(MotionEvent e)
    {
        if (renderer != null)
        {
            switch (e.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    // ACTION_DOWN always concerns the first pointer, so index 0 is used. Later
                    // fingers arrive as ACTION_POINTER_DOWN.
                    renderer.PushMotionEvent(MotionEvent.ACTION_DOWN, e.getX(), e.getY(), e.getEventTime() / 1000.0, e.getPointerId(0));
                    return true;
                }
                case MotionEvent.ACTION_UP:
                {
                    renderer.PushMotionEvent(MotionEvent.ACTION_UP, e.getX(), e.getY(), e.getEventTime() / 1000.0, e.getPointerId(0));
                    return true;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    // One move event carries every active pointer, so one push is made per
                    // pointer, all with the same event time. Historical samples batched inside e
                    // are not sent.
                    for(int i = 0; i < e.getPointerCount(); i++)
                    {
                        renderer.PushMotionEvent(MotionEvent.ACTION_MOVE, e.getX(i), e.getY(i), e.getEventTime() / 1000.0, e.getPointerId(i));
                    }
                    return true;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                {
                    // getActionIndex picks the pointer that changed, and it is reported with the
                    // plain down code. For example, a second finger at index 1 with id 1 pushes
                    // (ACTION_DOWN, x1, y1, t, 1), the same codes a first finger would give.
                    int index = e.getActionIndex();
                    renderer.PushMotionEvent(MotionEvent.ACTION_DOWN, e.getX(index), e.getY(index), e.getEventTime() / 1000.0, e.getPointerId(index));
                    return true;
                }
                case MotionEvent.ACTION_POINTER_UP:
                {
                    int index = e.getActionIndex();
                    renderer.PushMotionEvent(MotionEvent.ACTION_UP, e.getX(index), e.getY(index), e.getEventTime() / 1000.0, e.getPointerId(index));
                    return true;
                }

                case MotionEvent.ACTION_CANCEL:
                {
                    // A cancel has no single position, so zeros are sent for both coordinates and
                    // for the pointer id.
                    renderer.PushMotionEvent(MotionEvent.ACTION_CANCEL, 0, 0, e.getEventTime() / 1000.0, 0);
                    return true;
                }
                case MotionEvent.ACTION_OUTSIDE:
                {
                    // Each pointer outside the view is reported as an up.
                    for(int i = 0; i < e.getPointerCount(); i++)
                    {
                        renderer.PushMotionEvent(MotionEvent.ACTION_UP, e.getX(i), e.getY(i), e.getEventTime() / 1000.0, e.getPointerId(i));
                    }
                    return true;
                }
            }
        }

        // Masked actions without a case, and every event while no renderer is set, get the
        // superclass handling.
        return super.onTouchEvent(e);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(renderer != null)
        {
            // Back goes to the superclass, unlike every other key, so the activity still receives
            // it.
            if(keyCode == KeyEvent.KEYCODE_BACK)
                return super.onKeyDown(keyCode, event);

            // The modifier mask is built from these bits: shift 0x02, alt 0x04, ctrl 0x08, caps
            // lock 0x10 and function 0x40. For example, Shift+Ctrl gives 0x0A. onKeyUp builds the
            // same mask.
            long modifiers = 0;
            if (event.isShiftPressed())
                modifiers |= 0x02;
            if (event.isAltPressed())
                modifiers |= 0x04;
            if (event.isCtrlPressed())
                modifiers |= 0x08;
            if (event.isCapsLockOn())
                modifiers |= 0x10;
            if (event.isFunctionPressed())
                modifiers |= 0x40;

            // The message carries the mapped key code, not the Android one. Its time is the event
            // time in milliseconds, whereas the touch path sends seconds.
            long guiKey = GetGUIKeyFromKeyCode(keyCode);
            renderer.PushMessage(GLES2Renderer.MSG_KEY_DOWN, "", guiKey, modifiers, 0, event.getEventTime());

            // Passing the current meta state yields the shifted character; for example, KEYCODE_A
            // with shift gives 'A'. Non-printing keys give 0, and dead keys carry the
            // COMBINING_ACCENT high bit, which makes the int negative, so ch > 0 skips both.
            int ch = event.getUnicodeChar(event.getMetaState());
            if(ch > 0)
            {
                renderer.PushMessage(GLES2Renderer.MSG_TEXT, String.valueOf((char)ch), 0, 0);
            }

            // The unicode char of KEYCODE_DEL is 0, so backspace is sent here as "\b" and is not
            // also sent above. Any IME composition is dropped first.
            if(keyCode == KeyEvent.KEYCODE_DEL)
            {
                if(editableInputConnection != null)
                    editableInputConnection.CancelTextComposition();
                renderer.PushMessage(GLES2Renderer.MSG_TEXT, "\b", 0, 0);
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if(renderer != null)
        {
            if(keyCode == KeyEvent.KEYCODE_BACK)
                return super.onKeyUp(keyCode, event);

            long modifiers = 0;
            if (event.isShiftPressed())
                modifiers |= 0x02;
            if (event.isAltPressed())
                modifiers |= 0x04;
            if (event.isCtrlPressed())
                modifiers |= 0x08;
            if (event.isCapsLockOn())
                modifiers |= 0x10;
            if (event.isFunctionPressed())
                modifiers |= 0x40;

            // Release mirrors onKeyDown but sends only the key-up message. No text is produced on
            // release, so each character is sent once.
            long guiKey = GetGUIKeyFromKeyCode(keyCode);
            renderer.PushMessage(GLES2Renderer.MSG_KEY_UP, "", guiKey, modifiers, 0, event.getEventTime());

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * start and end are not used. Only the composing flag matters: when it is false, the IME
     * composition is dropped. Before the first input connection exists, the call does nothing.
     */
    public void NotifyTextSelectionChanged(int start, int end, boolean composing)
    {
        if(!composing && editableInputConnection != null)
            editableInputConnection.CancelTextComposition();
    }

    /**
     * The connection is created on the first bind and then reused, so its buffer and composing
     * text carry over when the IME reconnects. IME_FLAG_NO_EXTRACT_UI stops the IME from showing
     * its fullscreen extract editor. The initial selection 0..0 matches the empty buffer.
     */
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        outAttrs.actionLabel = null;
        outAttrs.label = "Composer";
        outAttrs.initialSelStart = 0;
        outAttrs.initialSelEnd = 0;
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;

        if(editableInputConnection == null)
            editableInputConnection = new EditableInputConnection(this);

        return editableInputConnection;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // The keyboard is hidden when Back is released. Returning false still lets the IME and view
        // handle the key.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
            CCRBinding.SetSoftwareKeyboardVisibility(false, 0, 0, 0, 0);

        return false;
    }

    // Maps Android key codes to Windows virtual-key codes.
    public int GetGUIKeyFromKeyCode(int keyCode)
    {
        // Listed keys return fixed numbers. Keys without a case reach default, which maps letter,
        // digit and F-key ranges by offset, so the explicit cases and the ranges must agree.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 37;

            case KeyEvent.KEYCODE_DPAD_UP:
                return 38;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 39;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 40;

            case KeyEvent.KEYCODE_PLUS:
                return 187;

            case KeyEvent.KEYCODE_0:
                return 48;

            case KeyEvent.KEYCODE_1:
                return 49;

            case KeyEvent.KEYCODE_2:
                return 50;

            case KeyEvent.KEYCODE_3:
                return 51;

            case KeyEvent.KEYCODE_4:
                return 52;

            case KeyEvent.KEYCODE_5:
                return 53;

            case KeyEvent.KEYCODE_6:
                return 54;

            case KeyEvent.KEYCODE_7:
                return 55;

            case KeyEvent.KEYCODE_8:
                return 56;

            case KeyEvent.KEYCODE_9:
                return 57;

            case KeyEvent.KEYCODE_A:
                return 65;

            case KeyEvent.KEYCODE_M:
                return 77;

            case KeyEvent.KEYCODE_N:
                return 78;

            case KeyEvent.KEYCODE_O:
                return 79;

            case KeyEvent.KEYCODE_P:
                return 80;

            case KeyEvent.KEYCODE_Q:
                return 81;

            case KeyEvent.KEYCODE_R:
                return 82;

            case KeyEvent.KEYCODE_S:
                return 83;

            case KeyEvent.KEYCODE_T:
                return 84;

            case KeyEvent.KEYCODE_U:
                return 85;

            case KeyEvent.KEYCODE_V:
                return 86;

            case KeyEvent.KEYCODE_W:
                return 87;

            case KeyEvent.KEYCODE_X:
                return 88;

            case KeyEvent.KEYCODE_Y:
                return 89;

            case KeyEvent.KEYCODE_Z:
                return 90;

            case KeyEvent.KEYCODE_MINUS:
                return 189;

            case KeyEvent.KEYCODE_EQUALS:
                return 61;

            case KeyEvent.KEYCODE_LEFT_BRACKET:
                return 219;

            case KeyEvent.KEYCODE_RIGHT_BRACKET:
                return 221;

            case KeyEvent.KEYCODE_BACKSLASH:
                return 220;

            case KeyEvent.KEYCODE_SEMICOLON:
                return 186;

            case KeyEvent.KEYCODE_APOSTROPHE:
                return 192;

            case KeyEvent.KEYCODE_SLASH:
                return 191;

            case KeyEvent.KEYCODE_AT:
                return 64;

            case KeyEvent.KEYCODE_GRAVE:
                return 96;

            case KeyEvent.KEYCODE_PAGE_UP:
                return 33;

            case KeyEvent.KEYCODE_PAGE_DOWN:
                return 34;

            case KeyEvent.KEYCODE_ESCAPE:
                return 27;

            case KeyEvent.KEYCODE_FORWARD_DEL:
                return 46;

            case KeyEvent.KEYCODE_CTRL_LEFT:
                return 162;

            case KeyEvent.KEYCODE_CTRL_RIGHT:
                return 163;

            case KeyEvent.KEYCODE_CAPS_LOCK:
                return 20;

            case KeyEvent.KEYCODE_BREAK:
                return 3;

            case KeyEvent.KEYCODE_MOVE_HOME:
                return 36;

            case KeyEvent.KEYCODE_MOVE_END:
                return 35;

            case KeyEvent.KEYCODE_INSERT:
                return 45;

            case KeyEvent.KEYCODE_TAB:
                return 9;

            case KeyEvent.KEYCODE_SPACE:
                return 32;

            case KeyEvent.KEYCODE_ENTER:
                return 13;

            case KeyEvent.KEYCODE_DEL:
                return 8;

            case KeyEvent.KEYCODE_COMMA:
                return 188;

            case KeyEvent.KEYCODE_PERIOD:
                return 190;

            case KeyEvent.KEYCODE_ALT_LEFT:
                return 164;

            case KeyEvent.KEYCODE_ALT_RIGHT:
                return 165;

            case KeyEvent.KEYCODE_SHIFT_LEFT:
                return 160;

            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                return 161;

            case KeyEvent.KEYCODE_F1:
                return 112;

            case KeyEvent.KEYCODE_F2:
                return 113;

            case KeyEvent.KEYCODE_F3:
                return 114;

            case KeyEvent.KEYCODE_F4:
                return 115;

            case KeyEvent.KEYCODE_F5:
                return 116;

            case KeyEvent.KEYCODE_F6:
                return 117;

            case KeyEvent.KEYCODE_F7:
                return 118;

            case KeyEvent.KEYCODE_F8:
                return 119;

            case KeyEvent.KEYCODE_F9:
                return 120;

            case KeyEvent.KEYCODE_F10:
                return 121;

            case KeyEvent.KEYCODE_F11:
                return 122;

            // This case has no return, so F12 (142) falls into default and gets 142 - 131 + 112 =
            // 123 from the F-key range.
            case KeyEvent.KEYCODE_F12:

            default:
                // For example, KEYCODE_C (31) gives 31 - 29 + 65 = 67. A code outside all three
                // ranges is returned unchanged.
                if(keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)
                    return keyCode - KeyEvent.KEYCODE_A + 65;
                else if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                    return keyCode - KeyEvent.KEYCODE_0 + 48;
                else if(keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12)
                    return keyCode - KeyEvent.KEYCODE_F1 + 112;
                else
                    return keyCode;
        }
    }

    /**
     * Starts enabled and is read only by onCheckIsTextEditor.
     */
    private boolean softwareKeyboardEnabled = true;

    /**
     * Only stores the flag. It neither hides a keyboard that is already shown nor restarts input.
     */
    public void SetSoftwareKeyboardEnabled(boolean enabled)
    {
        softwareKeyboardEnabled = enabled;
    }

    /**
     * Returning true lets an IME attach to this view even though it is not a TextView. While the
     * software keyboard is disabled, none attaches.
     */
    @Override
    public boolean onCheckIsTextEditor()
    {
        return softwareKeyboardEnabled;
    }

    /**
     * Null until an IME first binds through onCreateInputConnection, which is why the key and
     * selection handlers check it before cancelling a composition.
     */
    private EditableInputConnection editableInputConnection;

    /**
     * Mirrors IME editing into MSG_TEXT renderer messages. Across the calls below, the last
     * two arguments are (0,0) for committed text, (1,0) for in-progress composing text, and (0,1)
     * for text ended by finishing or clearing the composition.
     */
    public class EditableInputConnection extends BaseInputConnection
    {
        /**
         * The buffer that BaseInputConnection edits. It is emptied when a composition is finished
         * or cancelled, but commitText adds to it without clearing it.
         */
        private SpannableStringBuilder editable = new SpannableStringBuilder("", 0, 0);
        /**
         * Holds the latest text from setComposingText, so that finishComposingText can send it
         * once more as finished. It is reset to empty on commit, finish and cancel.
         */
        private String composingText = "";

        public EditableInputConnection(View targetView)
        {
            // Passing true selects full-editor mode, so text calls edit the buffer from
            // getEditable instead of being turned into key events.
            super(targetView, true);

            // With an empty buffer this places the selection at 0..0, matching initialSelStart and
            // initialSelEnd.
            Selection.selectAll(editable);
        }

        @Override
        public Editable getEditable()
        {
            return editable;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition)
        {
            // The text is sent with (0,0) before the base class edits the buffer, even if a
            // composition was in progress; that composition is not sent again as finished.
            if(renderer != null)
                renderer.PushMessage(GLES2Renderer.MSG_TEXT, text.toString(), 0, 0);
            composingText = "";
            return super.commitText(text, newCursorPosition);
        }

        @Override
        public boolean finishComposingText()
        {
            // With an empty composition nothing is sent, so finishing twice in a row sends the
            // text only once.
            if(renderer != null && !composingText.isEmpty())
            {
                renderer.PushMessage(GLES2Renderer.MSG_TEXT, composingText, 0, 1);
            }

            composingText = "";
            // Emptying the buffer means the next composition starts at offset 0.
            editable.clear();
            return super.finishComposingText();
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition)
        {
            composingText = text.toString();
            if(renderer != null)
            {
                // An empty composing string is sent with (0,1), like a finished composition,
                // instead of (1,0).
                if(composingText.isEmpty())
                    renderer.PushMessage(GLES2Renderer.MSG_TEXT, "", 0, 1);
                else
                    renderer.PushMessage(GLES2Renderer.MSG_TEXT, composingText, 1, 0);
            }

            return super.setComposingText(text, newCursorPosition);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength)
        {
            // A one-character backspace becomes a DEL press and release, which onKeyDown turns
            // into a "\b" text message after cancelling the composition. The result is true only
            // if both events are accepted. Any other deletion only edits the buffer and sends
            // nothing to the renderer.
            if(beforeLength == 1 && afterLength == 0)
            {
                return this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        /**
         * This override and the ones after it, up to endBatchEdit, only delegate to
         * BaseInputConnection.
         */
        @Override
        public boolean clearMetaKeyStates(int states)
        {
            return super.clearMetaKeyStates(states);
        }

        @Override
        public boolean commitCompletion(CompletionInfo text)
        {
            return super.commitCompletion(text);
        }

        @Override
        public boolean commitCorrection(CorrectionInfo correctionInfo)
        {
            return super.commitCorrection(correctionInfo);
        }

        @Override
        public int getCursorCapsMode(int reqModes)
        {
            return super.getCursorCapsMode(reqModes);
        }

        @Override
        public boolean performContextMenuAction(int id)
        {
            return super.performContextMenuAction(id);
        }

        @Override
        public CharSequence getTextBeforeCursor(int n, int flags)
        {
            return super.getTextBeforeCursor(n, flags);
        }

        @Override
        public CharSequence getSelectedText(int flags)
        {
            return super.getSelectedText(flags);
        }

        @Override
        public CharSequence getTextAfterCursor(int n, int flags)
        {
            return super.getTextAfterCursor(n, flags);
        }

        @Override
        public boolean performEditorAction(int actionCode)
        {
            return super.performEditorAction(actionCode);
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags)
        {
            return super.getExtractedText(request, flags);
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data)
        {
            return super.performPrivateCommand(action, data);
        }

        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode)
        {
            return super.requestCursorUpdates(cursorUpdateMode);
        }

        @Override
        public boolean setComposingRegion(int start, int end)
        {
            return super.setComposingRegion(start, end);
        }

        @Override
        public boolean setSelection(int start, int end)
        {
            return super.setSelection(start, end);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event)
        {
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean reportFullscreenMode(boolean enabled)
        {
            return super.reportFullscreenMode(enabled);
        }

        @Override
        public boolean beginBatchEdit()
        {
            return super.beginBatchEdit();
        }

        @Override
        public boolean endBatchEdit()
        {
            return super.endBatchEdit();
        }

        /**
         * Empties the buffer, restarts input on the view held in MainActivity.mainActivity.glView,
         * and then clears the composing text. Unlike finishComposingText, it pushes no message, so
         * the pending composition is dropped rather than delivered. MainActivity.mainActivity must
         * be set before this is called.
         */
        public void CancelTextComposition()
        {
            editable.clear();

            InputMethodManager mgr = (InputMethodManager)MainActivity.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(mgr != null)
                mgr.restartInput(MainActivity.mainActivity.glView);

            composingText = "";
        }
    }
}
