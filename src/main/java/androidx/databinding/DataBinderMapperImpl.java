package androidx.databinding;

/**
 * The mapper that DataBindingUtil instantiates: it hands layouts to the app's own mapper, which in
 * turn names the library mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.selnera.studo.DataBinderMapperImpl());
  }
}
