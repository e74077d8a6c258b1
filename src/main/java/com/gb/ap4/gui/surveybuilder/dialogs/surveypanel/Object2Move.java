package com.gb.ap4.gui.surveybuilder.dialogs.surveypanel;

/**
 * Marks the builder's own helper components on a preview, such as the selection handles: they
 * are placed freely on a container's layered pane, outside the container's layout, and are not
 * survey controls.
 */
public interface Object2Move
{
}
