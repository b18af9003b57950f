// A stand-in for CameraX (androidx.camera 1.0.0-alpha), which the registry does not serve. There
// is no camera device here: a bound camera sees a plain generated picture, focus cannot lock.
package androidx.camera.core;

public class ImageAnalysis extends UseCase {
    public enum ImageReaderMode { ACQUIRE_LATEST_IMAGE, ACQUIRE_NEXT_IMAGE }

    public interface Analyzer {
        void analyze(ImageProxy image, int rotationDegrees);
    }

    private final ImageAnalysisConfig config;
    private Analyzer analyzer;

    public ImageAnalysis(ImageAnalysisConfig config) {
        this.config = config;
        settings = config.builder;
    }

    /** While bound, a new analyzer gets the camera's frame on a camera thread. */
    public void setAnalyzer(Analyzer analyzer) {
        this.analyzer = analyzer;
        if (analyzer != null && CameraX.isBound(this)) {
            new Thread(() -> analyzer.analyze(new GeneratedFrame(settings.targetResolution), 0), "CameraX analysis").start();
        }
    }

    public Analyzer getAnalyzer() {
        return analyzer;
    }
}
