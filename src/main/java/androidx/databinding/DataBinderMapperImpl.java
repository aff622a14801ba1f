package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: it hands every layout id to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.caltevex.android.DataBinderMapperImpl());
    }
}
