// Plain stand-in for the host platform: listener of attachment uploads (no callback is used).
package kd.bos.form.control.events;

public interface UploadListener {
}
