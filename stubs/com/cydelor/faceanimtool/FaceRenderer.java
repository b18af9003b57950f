// Stand-in for the face animation tool's GL renderer of blended frames.
package com.cydelor.faceanimtool;

import com.cydelor.opengllib.render.GlRenderer;

public class FaceRenderer extends GlRenderer {
}
