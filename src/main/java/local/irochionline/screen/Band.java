/*
 * Vertical layout band where the body starts below the head and gap only when the head height is
 * positive.
 */
package local.irochionline.screen;

/**
 * 纵向的一条带: 从 top 起, 可选的头部 head (与身体之间隔 gap), 其下为身体 body, 到 bottom 为止.
 * head 为 0 时身体直接从 top 开始.
 */
record Band(float top, float head, float gap, float bottom) {
    static final float HEAD_GAP = 20f;

    static Band flat(float top, float bottom) {
        return new Band(top, 0, 0, bottom);
    }

    /**
     * Example: top 10, head 30, gap 20 gives body 60.
     */
    float body() { return head > 0 ? top + head + gap : top; }
    float bodyH() { return bottom - body(); }
    float headY(float textH) { return top + (head - textH) / 2f; }
    float foot(float h) { return bottom - h; }
}
