// Stand-in for the androidx.databinding.DataBinderMapperImpl that the data binding compiler writes
// into the app module: the mapper DataBindingUtil uses, holding the app's own mapper. The app's
// mapper is loaded by name, as the library loads the mappers of feature modules.
package androidx.databinding;

/**
 * The generated class constructs the app's mapper directly; here a missing one throws
 * IllegalStateException.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    static final String APP_MAPPER = "com.minovex.sandbox.DataBinderMapperImpl";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the app's binding mapper " + APP_MAPPER, e);
        }
    }
}
