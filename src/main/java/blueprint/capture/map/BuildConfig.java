package blueprint.capture.map;

public final class BuildConfig {
}
