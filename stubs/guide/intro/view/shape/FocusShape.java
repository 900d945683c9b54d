// Stand-in for the intro guide's focus shape option.
package guide.intro.view.shape;

public enum FocusShape {
    CIRCLE
}
