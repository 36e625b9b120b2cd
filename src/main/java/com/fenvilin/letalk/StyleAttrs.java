package com.fenvilin.letalk;

/**
 * Attribute sets of the app's custom views, read by index (values/attrs_ui.xml declares each set
 * in the index order its view reads).
 */
public final class StyleAttrs {
    private StyleAttrs() {
    }

    public static final class Styleable {
        public static final int[] ColorArcProgressBar = R.styleable.ColorArcProgressBar;
        public static final int[] ConstraintHeightListView = R.styleable.ConstraintHeightListView;
        public static final int[] LinePointLayout = R.styleable.LinePointLayout;

        private Styleable() {
        }
    }

    public static final class UCropStyleable {
        public static final int[] TagCloudView = R.styleable.TagCloudView;
        public static final int[] VerticalLineRecycleView = R.styleable.VerticalLineRecycleView;
        public static final int[] ucrop_UCropView = R.styleable.ucrop_UCropView;

        private UCropStyleable() {
        }
    }
}
