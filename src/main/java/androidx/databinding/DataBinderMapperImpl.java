package androidx.databinding;

/**
 * Created by DataBindingUtil; hands every layout on to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new net.quamera.business.salon.DataBinderMapperImpl());
  }
}
