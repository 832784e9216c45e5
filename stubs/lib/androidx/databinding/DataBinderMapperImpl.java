// Stand-in for the class the data-binding compiler generates for the app: the mappers of the app's binding
// layouts (com.evvolor.app, which names its dependencies) behind DataBindingUtil.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.evvolor.app");
    }
}
