package androidx.databinding;

/**
 * What the data-binding compiler generates: DataBindingUtil looks this class up and reaches the app's mapper
 * through it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.fentalio.dqt.DataBinderMapperImpl());
  }
}
