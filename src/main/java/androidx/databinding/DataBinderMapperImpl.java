/*
 * Adds the app package's mapper to the merged mapper, so data binding finds the app's layouts
 * through it.
 */
package androidx.databinding;

/** The app-level mapper that DataBindingUtil loads by this name (generated per app by the binding compiler). */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.weldaza.fma.DataBinderMapperImpl());
  }
}
