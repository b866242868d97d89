package androidx.databinding;

/**
 * The app-level mapper DataBindingUtil creates: it merges the mappers of the app's modules, each
 * of which brings its own dependencies (collectDependencies). Modules named by class name are
 * loaded when a lookup first misses, and skipped while they are not part of the build.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new pl.selvalor.ksnaviconcommon.DataBinderMapperImpl());
    addMapper("pl.selvalor.ksnaviconfiles");
    addMapper("pl.selvalor.ksnaviconpartnerprograms");
  }
}
