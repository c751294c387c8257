package androidx.databinding;

/**
 * The mapper DataBindingUtil loads, which data binding's processor would write: it merges the
 * mappers of the modules in the build.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        addMapper(new com.quanoria.android.apps.gps.connection.guide.lib.android.DataBinderMapperImpl());
        addMapper(new com.quanoria.android.apps.gps.compass.lib.android.DataBinderMapperImpl());
        addMapper(new com.quanoria.android.apps.gps.filter.lib.android.DataBinderMapperImpl());
        addMapper(new com.quanoria.android.apps.terrain.radar.lib.android.DataBinderMapperImpl());
        addMapper(new com.quanoria.android.apps.auth.lib.android.DataBinderMapperImpl());
        addMapper(new com.quanoria.android.apps.billing.lib.android.DataBinderMapperImpl());
        addMapper(new com.quanoria.android.apps.photo.explorer.lib.android.DataBinderMapperImpl());
    }
}
