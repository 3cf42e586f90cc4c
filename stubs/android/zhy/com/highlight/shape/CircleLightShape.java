// Stand-in for HighLight's CircleLightShape (zhy.com.highlight; not available here): shape marker only, nothing is drawn.
package zhy.com.highlight.shape;

import zhy.com.highlight.HighLight;

public class CircleLightShape implements HighLight.LightShape {
}
