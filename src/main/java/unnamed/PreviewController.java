/*
 * Contract for preview views: lifecycle hooks, plus setting the width-to-height ratio the preview
 * must keep.
 */
package unnamed;

public interface PreviewController {

    void onResume();
    void onPause();

    void setAspectRatio(double aspectRatio);

}
