// Stand-in for the intro guide's focus alignment option.
package guide.intro.view.shape;

public enum FocusAlignment {
    CENTER
}
