package androidx.databinding;

/**
 * The app-level mapper DataBindingUtil creates: it merges the mappers of the app's modules, each
 * of which brings its own dependencies (collectDependencies).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new pl.selvalor.ksnaviconcommon.DataBinderMapperImpl());
    addMapper(new pl.selvalor.ksnaviconfiles.DataBinderMapperImpl());
    addMapper(new pl.selvalor.ksnaviconpartnerprograms.DataBinderMapperImpl());
  }
}
