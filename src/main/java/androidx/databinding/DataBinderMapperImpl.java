package androidx.databinding;

/**
 * The app-level mapper DataBindingUtil creates: it merges the mappers of the app's modules, each
 * of which brings its own dependencies (collectDependencies). A module named by its package is
 * loaded when a lookup first misses, and skipped while it is not part of the build.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new pl.selvalor.ksnaviconcommon.DataBinderMapperImpl());
    addMapper(new pl.selvalor.ksnaviconfiles.DataBinderMapperImpl());
    addMapper("pl.selvalor.ksnaviconpartnerprograms");
  }
}
