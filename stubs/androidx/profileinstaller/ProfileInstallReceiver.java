/*
 * Stand-in for the profile installer library's receiver (an AAR no class path here takes): it keeps
 * the last result code it was given.
 */
package androidx.profileinstaller;

public class ProfileInstallReceiver {
    public int resultCode;

    public void setResultCode(int code) {
        this.resultCode = code;
    }
}
