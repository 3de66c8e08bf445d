/*
 * Shows one of two fixed texts in a scrolling box over a note-page background. update builds both
 * strings, picks one by variant, and creates the screen parts. paint draws the box, a title part
 * and a scroll arrow. handleKey either leaves for host.returnScreen or passes the key to the
 * scroller. update must run before paint or handleKey, because textBox starts out null and reset
 * clears it again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends Widget {
    private ScrollText textBox;
    /**
     * Chooses the text: 2 selects the first string, and any other value selects the second.
     */
    int variant;
    private String[] helpTexts;
    /**
     * Field initializers run after the super constructor returns, so host is already set when
     * textBoxX and textBoxWidth are read. The array holds x, top 40, width and height 221.
     */
    private int[] bounds = {host.textBoxX, 40, host.textBoxWidth, 221};

    public HelpScreen(GameCanvas host) {
        super(host);
    }

    public final void paint(Graphics g) {
        host.drawNotePage(g, 21);
        // With top 40 and height 221, this places the lower arrow at y 262 and the upper arrow at
        // 39, just outside the text box.
        int arrowY = bounds[1] + bounds[3] + 1;
        int arrowUpY = bounds[1] - 1;

        this.textBox.draw(g);

        // The title part's index is shifted by host.screenMode, for example 80 in mode 0 and 81 in
        // mode 1.
        host.screenParts.drawParts(g, 120, 29, 80 + host.screenMode);

        // When the box can still scroll, part 36 is drawn above it. Otherwise, if the box is
        // scrollable and already moved down, part 35 is drawn below it. At most one arrow shows.
        if (this.textBox.canScroll()) {
            host.screenParts.drawParts(g, 122, arrowUpY, 36);
        } else if (this.textBox.scrollable && this.textBox.scrollOffset > 0) {
            host.screenParts.drawParts(g, 122, arrowY, 35);
        }

        // Only the third button slot is given a state (1); the first two get -1.
        host.buttonBar.setStatesAndPaint(g, (byte)-1, (byte)-1, (byte)1);
    }

    /**
     * Drops the text and the scroller; update() must run again before paint() or handleKey(), or
     * textBox is null.
     */
    public final void reset() {
        this.textBox = null;
        this.helpTexts = null;
    }

    public final void update() {
        this.helpTexts = new String[]{"#- \u6e38\u620f\u7b80\u4ecb -/  " + // 游戏简介
                "\u56e7\u56e7\u662f\u4e3b\u4eba\u7528\u526a\u7eb8\u521b\u9020\u7684\u4e00\u4e2a\u89d2\u8272\uff0c" + // 囧囧是主人用剪纸创造的一个角色，
                "\u5b83\u62c5\u8d1f\u7740\u5b8c\u6210\u4e3b\u4eba\u5468\u6e38\u4e16\u754c\u7684\u4f1f\u5927\u68a6\u60f3\uff0c" + // 它担负着完成主人周游世界的伟大梦想，
                "\u4e0d\u8fc7\u4e3b\u4eba\u4e3a\u4e86\u589e\u52a0\u8fd9\u6b21\u65c5\u884c\u7684\u523a\u6fc0\uff0c" + // 不过主人为了增加这次旅行的刺激，
                "\u8fd8\u526a\u4e86\u8bb8\u8bb8\u591a\u591a\u7684\u5c0f\u602a\u7269\u6765\u963b\u6321\u56e7\u56e7\u524d\u8fdb\uff0c" + // 还剪了许许多多的小怪物来阻挡囧囧前进，
                "\u5343\u4e07\u4e0d\u8981\u88ab\u5b83\u4eec\u53ef\u7231\u7684\u5916\u8868\u7ed9\u6b3a\u9a97\u54e6\uff01" + // 千万不要被它们可爱的外表给欺骗哦！
                "\u4e3b\u4eba\u4e0d\u4f46\u8ba9\u56e7\u56e7\u9a7e\u9a76\u98de\u8f66\u65c5\u884c\uff0c" + // 主人不但让囧囧驾驶飞车旅行，
                "\u800c\u4e14\u8fd8\u8981\u56e7\u56e7\u8bb0\u5f55\u4e0b\u91c7\u8bbf\u8fd9\u4e9b\u5bb6\u4f19\uff0c" + // 而且还要囧囧记录下采访这些家伙，
                "\u600e\u4e48\u6837\uff1f" + // 怎么样？
                "\u4f60\u80fd\u5e2e\u52a9\u56e7\u56e7\u5b8c\u6210\u4efb\u52a1\u5417\uff1f/" + // 你能帮助囧囧完成任务吗？/
                "#- \u6e38\u620f\u64cd\u4f5c -/  " + // 游戏操作
                "\u63096\u952e\u6216\u53f3\u65b9\u5411\u952e\u524d\u8fdb," + // 按6键或右方向键前进,
                "4\u952e\u6216\u5de6\u65b9\u5411\u952e\u540e\u9000\u3002" + // 4键或左方向键后退。
                "\u5de6\u8f6f\u952e\u5bf9\u5e94\u5de6\u4e0b\u89d2\u529f\u80fd\uff0c" + // 左软键对应左下角功能，
                "\u53f3\u8f6f\u952e\u5bf9\u5e94\u53f3\u4e0b\u89d2\u529f\u80fd/" + // 右软键对应右下角功能/
                "#- \u6e38\u620f\u89c4\u5219 -/  " + // 游戏规则
                "\u7f06\u8f66\u662f\u526a\u7eb8\u505a\u6210\u7684\uff0c" + // 缆车是剪纸做成的，
                "\u6240\u4ee5\u53ea\u80fd\u78b0\u649e\u4e09\u6b21\uff0c" + // 所以只能碰撞三次，
                "\u4e09\u6b21\u78b0\u649e\u540e\u5c31\u4f1a\u635f\u6bc1\uff0c" + // 三次碰撞后就会损毁，
                "\u89c6\u4e3a\u6e38\u620f\u5931\u8d25\u3002/" + // 视为游戏失败。/
                "#- \u5206\u6570\u7edf\u8ba1\u89c4\u5219 -/  " + // 分数统计规则
                "\u5269\u4f59\u65f6\u95f4X\u7f06\u8f66\u7684\u5b8c\u597d\u7a0b\u5ea6=\u6bcf\u5173\u5206\u6570" + // 剩余时间X缆车的完好程度=每关分数
                "\uff08\u6e38\u620f\u6bcf\u5931\u8d25\u4e00\u6b21\u8d77\u59cb\u65f6\u95f4\u51cf\u5c11\u4e00\u767e\u79d2\uff0c" + // （游戏每失败一次起始时间减少一百秒，
                "\u6263\u5b8c\u4e3a\u6b62\uff09/" + // 扣完为止）/
                "#- \u9ad8\u5206\u699c\u8fdb\u5165\u89c4\u5219 -/  " + // 高分榜进入规则
                "\u51e1\u662f\u5728\u6e38\u620f\u4e2d\u83b7\u5f97\u7d2f\u8ba1\u5206\u6570\u8d85\u8fc7\u9ad8\u5206\u699c\u7b2c10\u540d\u7684\u5206\u6570\uff0c" + // 凡是在游戏中获得累计分数超过高分榜第10名的分数，
                "\u5e76\u4e14\u5c5e\u4e8e\u6b63\u5e38\u9000\u51fa\uff08\u4f8b\u5982\u8fc7\u5173\u5931\u8d25\u9009\u62e9\u9000\u51fa\u548c\u6e38\u620f\u901a\u5173\u9009\u62e9\u9000\u51fa\uff09" + // 并且属于正常退出（例如过关失败选择退出和游戏通关选择退出）
                "\u90fd\u5c06\u8fdb\u5165\u9ad8\u5206\u699c\uff08\u6e38\u620f\u8fc7\u7a0b\u4e2d\u9000\u51fa\uff0c" + // 都将进入高分榜（游戏过程中退出，
                "\u5173\u673a\u7b49\u975e\u6b63\u5e38\u9000\u51fa\u6210\u7ee9\u5c06\u4e0d\u4f1a\u8fdb\u5165\u9ad8\u5206\u699c\uff09\u3002", // 关机等非正常退出成绩将不会进入高分榜）。
                "\u6e38\u620f\u540d\u79f0\uff1a/\u56e7\u56e7\u98de\u8f66/" + // 游戏名称：/囧囧飞车/
                "\u516c\u53f8\u540d\u79f0\uff1a/\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4/" + // 公司名称：/示例游戏工作室/
                "\u516c\u53f8\u7f51\u5740\uff1a/www.studio.example/" + // 公司网址：/www.studio.example/
                "\u5ba2\u670d\u7535\u8bdd\uff1a/555-0100,555-0101,555-0102/" + // 客服电话：/555-0100,555-0101,555-0102/
                "\u5ba2\u670dE-mail\uff1a/support@studio.example/" + // 客服E-mail：/support@studio.example/
                "\u7248\u672c\u53f7\uff1a1.0.0"}; // 版本号：1.0.0
        // Releases the background image before the screen parts are created.
        host.backImage = null;
        // A fresh scroller is created on every call, so re-entering the screen starts at the top
        // of the text.
        this.textBox = new ScrollText();
        if (variant == 2) {
            this.textBox.setText(this.helpTexts[0], this.bounds, false);
        } else {
            this.textBox.setText(this.helpTexts[1], this.bounds, false);
        }
        // Comes last, after backImage is cleared and the text is set.
        host.createScreenParts();
    }

    public final void handleKey(int key) {
        // Keys -7 and -11 leave the screen; every other key, including the arrows, goes to the
        // text box.
        if (key == -7 || key == -11) {
            host.changeScreen(host.returnScreen);
        } else {
            this.textBox.scroll(key);
        }
    }

    /**
     * Does nothing; the screen only changes on key input.
     */
    public final void nextFrame() {
    }
}
