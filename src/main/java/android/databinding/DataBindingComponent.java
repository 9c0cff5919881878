package android.databinding;

/**
 * 数据绑定的组件接口（通常由绑定编译器生成）；应用没有实例级的BindingAdapter，故为空
 */
public interface DataBindingComponent {
}
