/**
 * Builds a text panel from four resource strings and a formatted version string, then draws it
 * over the drawing of scene slot 2 after dimming it. reset creates the layout tree only on its
 * first call and afterwards just resizes the outer pane, so the laid-out text is kept between
 * visits. Taps on the pane become action ids: 64 exits the app and 67 calls pushClear. tick and
 * draw both forward to the same pane.
 */
public final class AboutScene extends Scene {

    private RelativeLayout pane;

    public AboutScene() {
        super(3);
    }

    public final void onEnter(int arg) {
        super.context.notifyHud(3);
        GameScene.initBackground(super.context);
    }

    public final void reset() {
        // The pane is built only on the first reset. Later resets go straight to setSize, so a new
        // screen size changes only the outer pane and never the inner text layout.
        if (pane == null) {
            MarkupParser p = new MarkupParser();
            int w = 175;
            TextLayout l = new TextLayout();
            l.pushSpacing(32768);
            l.resetStyle();
            p.parse(l, Resources.getString(1));
            l.pushIndent(224);
            p.parse(l, TextFormatter.format("1.1.0"));
            l.pushIndent(225);
            p.parse(l, Resources.getString(3));
            l.pushIndent(224);
            p.parse(l, Resources.getString(4));
            l.pushIndent(225);
            p.parse(l, Resources.getString(5));
            // Text is wrapped to 175 px, the same value held in w. The centring below relies on
            // these two staying equal.
            l.layout(175, true);
            ScrollingPanel sp = new ScrollingPanel(new ScrollElement(l));
            sp.lockY();
            sp.setSize(l.getUsedWidth(), GameContext.screenH);
            sp.resetLimits();
            pane = new RelativeLayout();
            RelativeLayout rl = new RelativeLayout();
            rl.setSize(200, GameContext.screenH);
            pane.attachWithOffset(new BoundedElement(new ArrayUtil(rl)), 0, 0, 0, 0);
            int th = GameContext.screenH;
            pane.attachBounded(new BoundedElement(new TileLayer(th)), 0, 0, 32768, 32768, 200, th / 2);
            // centre the text column inside the 175px panel
            int x = ((w - l.getUsedWidth()) >> 1) + 10;
            // For example, text that uses 155 px gives x = ((175 - 155) >> 1) + 10 = 20.
            pane.attachBounded(sp, 0, 0, 0, 0, x, 0);
            pane.attachBounded(Button.create(41, 67), 0, 0, 32768, 32768, 200, 215);
            Button back = Button.create(204, 64);
            pane.attachAt(back, 65536, 0);
        }
        pane.setSize(GameContext.screenW, GameContext.screenH);
    }

    public final void handleAction(int phase, int px, int py) {
        int action = pane.hitTest(phase, px, py);
        if (action == 64) {
            RandomUtil.exitApp();
        } else if (action == 67) {
            super.context.pushClear();
        }
    }

    public final void tick() {
        pane.update();
    }

    public final void draw() {
        super.context.getSceneAt(2).draw();
        Dimmer.dimScreen();
        pane.draw(0, 0);
    }
}
