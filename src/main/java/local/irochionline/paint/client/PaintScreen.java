/*
 * Runs the client-side picture editor: it keeps one PaintCanvas of palette bytes, shows it as a
 * dynamic texture inside a pannable, zoomable view, and turns mouse and key input into canvas
 * edits and colour choices. Each frame, draw lays out every control and records clickable regions
 * through hit, and activate later routes clicks back by slot number. Layout coordinates such as
 * svX and the picker bounds are rewritten on every frame, so hit-testing always uses the last
 * drawn layout. Saving compresses the pixels, sends them to the server in fixed-size pieces, and
 * keeps input locked until result arrives.
 */
package local.irochionline.paint.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;

import local.irochionline.paint.PaintNet;
import local.irochionline.paint.PaintUnlock;
import local.irochionline.paint.Paints;
import local.irochionline.paint.PictureData;
import local.irochionline.screen.GoChestMenu;
import local.irochionline.screen.GoScreen;
import local.irochionline.screen.GoUi;
import local.irochionline.screen.RefKit;
import local.irochionline.screen.Theme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * "그림 그리기" 앱의 화면.
 *
 * <p>상단 옵션 줄(굵기, 사각형 외곽/채움, 되돌리기, 화면 맞추기, 픽셀 격자, 블록 선), 왼쪽 도구(연필·지우개·채우기·스포이드·직선·사각형),
 * 가운데 편집 영역, 오른쪽 색 패널(색상/색상 견본 탭, 선택 색 + 맞바꾸기), 저장/완성 버튼으로 이뤄진다.
 *
 * <p>휠은 커서 기준 확대/축소, 가운데 버튼 또는 스페이스+드래그는 화면 이동, 우클릭은 보조 색이다.
 */
public final class PaintScreen extends GoScreen {

	/**
	 * Size of the fixed layout space that every coordinate below is given in; mouse handlers
	 * convert screen positions into it with localX and localY before testing anything.
	 */
	private static final int W = 1000, H = 600;

	/* ── 레이아웃 규격 ───────────────────────────────────────────────────
	 *   VX/VY/VW/VH = 그리기판 영역  PX/PY/PW/PH = 우측 색 패널 영역. ──────── */
	private static final float VX = 84, VY = 64, VW = 618, VH = 490;
	/**
	 * The right-hand colour panel; the picker, swatch grid and shade strip are all laid out from
	 * these bounds.
	 */
	private static final float PX = 716, PY = 64, PW = 260, PH = 352;

	/**
	 * Slot numbers are grouped into ranges, and activate and rightClick decode them by offset, so
	 * the ranges must not overlap: tools use 1000 to 1005, and paints use 2000 plus the paint id,
	 * which stays below SLOT_SHADE only while there are fewer than 100 paints.
	 */
	private static final int SLOT_TOOL = 1000;            // +toolIndex(0~5)
	private static final int SLOT_SIZE_DOWN = 1100, SLOT_SIZE_UP = 1101, SLOT_FILL = 1102;
	private static final int SLOT_UNDO = 1103, SLOT_GRID = 1104, SLOT_BLOCKS = 1105;
	private static final int SLOT_SWAP = 1106, SLOT_FIT = 1107, SLOT_OUTLINE = 1108;
	/**
	 * The two panel tabs use SLOT_TAB and SLOT_TAB + 1, and activate stores the offset directly in
	 * tab.
	 */
	private static final int SLOT_TAB = 1200;             // +(0색상,1견본)
	/**
	 * The new-picture size chips use SLOT_SIDE plus an index into PictureData.QUALITIES.
	 */
	private static final int SLOT_SIDE = 3200;            // +index(작업면 변 후보)
	private static final int SLOT_NEW_CANCEL = 3110, SLOT_NEW_MAKE = 3111;
	/**
	 * Right clicks on these colour slots reach activate with button 1 and set the secondary
	 * colour.
	 */
	private static final int SLOT_PAINT = 2000;           // +paintId — 좌 = 그 색 베이스, 우 = 보조 색
	private static final int SLOT_SHADE = 2100;           // +level
	private static final int SLOT_ERASE = 2200;
	private static final int SLOT_SAVE = 3000, SLOT_FINISH = 3001;
	private static final int SLOT_STAY = 3100, SLOT_LEAVE = 3101, SLOT_SAVE_LEAVE = 3102;
	private static final int SLOT_FINISH_YES = 3103, SLOT_SEAL = 3104;
	/**
	 * The brush limit at scale 1; make multiplies it by the surface scale.
	 */
	private static final int BASE_MAX_BRUSH = 8;

	/**
	 * Session data from the server: the block dimensions, any existing pixels, paint stock and
	 * unlocks.
	 */
	private final PaintNet.Open open;
	/**
	 * Replaced whole by make when a new surface is created; otherwise edited in place.
	 */
	private PaintCanvas canvas;

	/* ── 도구 ────────────────────────────────────────────────────────────── */
	private enum Tool {
		PENCIL("연필", "paint_pencil"), ERASER("지우개", "paint_eraser"),
		FILL("채우기", "paint_fill"), PICKER("스포이드", "paint_picker"),
		LINE("직선", "paint_line"), RECT("사각형", "paint_rect");
		final String label, icon;
		Tool(String label, String icon) {
			this.label = label;
			this.icon = icon;
		}
		/**
		 * FILL and PICKER act on one pixel, so the size controls and the hover outline are hidden
		 * for them.
		 */
		boolean brushed() {
			return this != FILL && this != PICKER;
		}
	}

	private Tool tool = Tool.PENCIL;
	/**
	 * Brush edge length in pixels, kept between 1 and maxBrush by brushStep and make.
	 */
	private int brush = 1;
	private boolean filledRect = false;
	private boolean grid = true;
	private boolean blockLines = true;
	/**
	 * Colour codes come from Paints.code; code 0 is the empty cell that the eraser writes, so
	 * secondary starts out empty.
	 */
	private byte primary = Paints.code(15, Paints.BASE_LEVEL), secondary;

	/* ── 모달·상태 ───────────────────────────────────────────────────────── */
	private enum Dialog { NONE, EXIT, FINISH, NEW }
	private Dialog dialog = Dialog.NONE;
	/**
	 * uploading locks all editing input until result clears it, and leaveAfterSave makes a
	 * successful save also close the screen.
	 */
	private boolean uploading, leaveAfterSave, seal = true;
	/** 진행 중인 업로드의 mode(0 저장, 1 완성, 2 서명하고 완성). 업로드가 없으면 -1. */
	private int pendingMode = -1;

	/* ── 우측 패널 ───────────────────────────────────────────────────────── */
	private int tab;
	/** 새 그림의 한 변 크기 후보(PictureData.QUALITIES) 중 고른 것. 기본은 512. */
	private int quality = indexOf(PictureData.QUALITIES, 512);
	/** 브러시 굵기 한도 = 8 × 이 작업면의 배율. */
	private int maxBrush = BASE_MAX_BRUSH;
	/**
	 * drag is set by mouseClicked when a press lands on the picker, kept while the mouse is
	 * dragged, and cleared on release; dragS and dragV hold the dragged saturation and value so
	 * the cursor follows the mouse rather than the snapped paint colour.
	 */
	private int drag;                 // 0 / 1 SV / 2 색조
	private int dragButton;
	private float hue, dragS, dragV;

	/* ── 레이아웃(매 그리기마다 갱신 → 히트 테스트) ───────────────────────── */
	private float svX, svY, svW, svH, hueX, hueW;
	/**
	 * Screen position of pixel (px, py) is (panX + px × zoom, panY + py × zoom); pixelX and pixelY
	 * invert this.
	 */
	private float zoom, panX, panY;
	/**
	 * Cleared by make so that the next draw re-fits the view to the new surface size.
	 */
	private boolean fitted;

	/* ── 끌기 도구 상태 ──────────────────────────────────────────────────── */
	private int drawing = -1; // 누른 마우스 버튼(스트로크 동안)
	/**
	 * startX/startY anchor line and rectangle previews; lastX/lastY let pencil and eraser drags
	 * join consecutive samples.
	 */
	private int startX, startY, lastX, lastY; // 끌기 시작점/직전 픽셀

	/* ── 화면 이동 ───────────────────────────────────────────────────────── */
	private boolean panning, spaceDown;
	private double panFromX, panFromY;

	/* ── 텍스처 ──────────────────────────────────────────────────────────── */
	private DynamicTexture texture;
	/**
	 * Created lazily by uploadTexture and dropped by releaseTexture; both fields are null whenever
	 * no texture is registered.
	 */
	private ResourceLocation textureId;

	public PaintScreen(PaintNet.Open open) {
		super(new GoChestMenu(0, Minecraft.getInstance().player.getInventory()),
				Minecraft.getInstance().player.getInventory(), Component.literal(open.title()), W, H);
		this.open = open;
		// A session with stored pixels opens straight into editing; otherwise the NEW dialog is
		// shown and a blank surface at the 512 option is made first, so canvas is never null while
		// the dialog is up.
		if (open.pixelsWide() > 0 && open.pixelsHigh() > 0) {
			make(open.pixelsWide(), open.pixelsHigh(), open.pixels());
		} else {
			dialog = Dialog.NEW;
			int[] dims = PictureData.blank(open.width(), open.height()).pixels(512);
			make(dims[0], dims[1], new byte[0]);
		}
	}

	/** 작업면을 만들고 브러시 한도와 텍스처를 새로 잡는다. */
	private void make(int wide, int high, byte[] pixels) {
		// Also resets the texture and the fit, because both depend on the surface size; for a
		// scale of 2, maxBrush becomes 16, and a brush that was larger is clamped to it.
		canvas = new PaintCanvas(wide, high, pixels);
		maxBrush = BASE_MAX_BRUSH * PictureData.blank(open.width(), open.height()).scale(wide);
		brush = Math.min(brush, maxBrush);
		releaseTexture();
		fitted = false;
	}

	/**
	 * Falls back to index 0 when the value is missing, so quality always indexes a valid
	 * candidate.
	 */
	private static int indexOf(int[] values, int wanted) {
		for (int i = 0; i < values.length; i++) if (values[i] == wanted) return i;
		return 0;
	}

	/**
	 * 브러시를 한 단계 키운다/줄인다. 10 이하에서는 1씩, 그 위로는 1.25배씩 움직이며
	 * 1과 maxBrush(이 면의 한도) 사이로 묶는다.
	 */
	private int brushStep(int direction) {
		// Rounding uses Math.round on floats: 10 goes up to round(12.5) = 13, and 13 goes down to
		// max(10, round(10.4)) = 10, so the step back to the linear range lands exactly on 10; 1
		// going down gives 0, which the clamp below turns back into 1.
		int next = direction > 0
				? (brush < 10 ? brush + 1 : Math.round(brush * 1.25f))
				: (brush <= 10 ? brush - 1 : Math.max(10, Math.round(brush / 1.25f)));
		return Math.max(1, Math.min(maxBrush, next));
	}

	/**
	 * Package-level access to the session id for callers outside the screen.
	 */
	int session() {
		return open.session();
	}

	/* ── 그리기 뷰 좌표 ──────────────────────────────────────────────────── */

	/** 화면에 맞춤: 편집 영역에 꽉 차게 확대하고 가운데 정렬. */
	private void fit() {
		// Takes the smaller axis ratio so the whole surface fits; a 512×256 surface gets zoom =
		// min(618/512, 490/256) ≈ 1.207 and panY ≈ 64 + (490 − 309) / 2 = 154.5, centring it
		// vertically.
		zoom = Math.min(VW / canvas.width, VH / canvas.height);
		panX = VX + (VW - canvas.width * zoom) / 2f;
		panY = VY + (VH - canvas.height * zoom) / 2f;
		fitted = true;
	}

	private int pixelX(double mouseX) {
		// Math.floor rather than a cast, so positions left of the surface give −1 and below
		// instead of rounding up to pixel 0; for example (panX − 1) at zoom 4 gives floor(−0.25) =
		// −1.
		return (int) Math.floor((mouseX - panX) / zoom);
	}

	private int pixelY(double mouseY) {
		return (int) Math.floor((mouseY - panY) / zoom);
	}

	/**
	 * Hit test for the fixed editing area, independent of where the surface currently sits inside
	 * it.
	 */
	private static boolean inView(double mouseX, double mouseY) {
		return mouseX >= VX && mouseY >= VY && mouseX < VX + VW && mouseY < VY + VH;
	}

	/* ── 그리기 ──────────────────────────────────────────────────────────── */

	@Override
	protected void draw(GuiGraphics g, double mouseX, double mouseY, float partialTick) {
		// Fitting waits for the first frame; mouseScrolled and the zoom readout divide by zoom, so
		// it must be set before any input is handled.
		if (!fitted) fit();
		if (dialog == Dialog.NEW) {
			drawNew(g, mouseX, mouseY);
			return;
		}

		frame(g, 0, 0, W, H, 16);
		ui.text(g, "그림 그리기", 24, 23, 23.5f, 0xFFF8F5EF, true);
		closeButton(g, -100, 976, 38, mouseX, mouseY);
		// While a dialog is open or an upload is running, hover coordinates are moved far
		// off-screen so that no control behind the modal shows hover feedback.
		boolean interactive = dialog == Dialog.NONE && !uploading;
		double hoverMouseX = interactive ? mouseX : -100000;
		double hoverMouseY = interactive ? mouseY : -100000;
		// The option row starts just to the right of the measured title text.
		drawOptions(g, 24 + ui.width("그림 그리기", 23.5f, true) + 28, hoverMouseX, hoverMouseY);
		drawTools(g, hoverMouseX, hoverMouseY);
		drawCanvas(g, mouseX, mouseY);
		drawPanel(g, hoverMouseX, hoverMouseY);
		float actionsY = 538;
		// Save is enabled only when the canvas has unsaved changes; the labels switch by
		// pendingMode to show which upload is running.
		button(g, SLOT_SAVE, 742, actionsY, 112, 38,
				uploading && pendingMode == 0 ? "저장하는 중" : "저장", 15.5f, false, interactive && canvas.dirty(), hoverMouseX, hoverMouseY);
		button(g, SLOT_FINISH, 864, actionsY, 112, 38,
				uploading && pendingMode != 0 ? "완성하는 중" : "완성", 15.5f, true, interactive, hoverMouseX, hoverMouseY);
		if (dialog != Dialog.NONE) drawDialog(g, mouseX, mouseY);
	}

	private void drawOptions(GuiGraphics g, float startX, double mouseX, double mouseY) {
		float x = startX, y = 22, h = 32;
		if (tool.brushed()) {
			ui.text(g, "굵기 " + brush, x, y + (h - 15.5f) / 2, 15.5f, 0xFFF8F5EF, true);
			// Space is reserved for the widest possible label, built from maxBrush, so the − and +
			// buttons do not shift as the number of digits changes.
			x += ui.width("굵기 " + maxBrush, 15.5f, true) + 10;
			button(g, SLOT_SIZE_DOWN, x, y, h, h, "−", 15.5f, false, brush > 1, mouseX, mouseY);
			x += h + 6;
			button(g, SLOT_SIZE_UP, x, y, h, h, "+", 15.5f, false, brush < maxBrush, mouseX, mouseY);
			x += h + 18;
		}
		if (tool == Tool.RECT) {
			choice(g, SLOT_OUTLINE, x, y, 68, h, "외곽", 15.5f, !filledRect, true, mouseX, mouseY);
			choice(g, SLOT_FILL, x + 74, y, 68, h, "채움", 15.5f, filledRect, true, mouseX, mouseY);
		}
		// The buttons are placed right to left from x = 928, each shifted left by its own measured
		// width plus an 8-unit gap; undo is sized for "30/30" so its width stays fixed as the
		// count changes.
		String undoText = "되돌리기 " + Math.min(canvas.history(), PaintCanvas.HISTORY) + "/" + PaintCanvas.HISTORY;
		float undoW = ui.width("되돌리기 30/30", 15.5f, false) + 28;
		float fitW = ui.width("화면 맞추기", 15.5f, false) + 28;
		float gridW = ui.width("픽셀 격자", 15.5f, false) + 28;
		float blocksW = ui.width("블록 선", 15.5f, false) + 28;
		float right = 928;
		float blocksX = right - blocksW;
		choice(g, SLOT_BLOCKS, blocksX, y, blocksW, h, "블록 선", 15.5f, blockLines, true, mouseX, mouseY);
		float gridX = blocksX - (8 + gridW);
		choice(g, SLOT_GRID, gridX, y, gridW, h, "픽셀 격자", 15.5f, grid, true, mouseX, mouseY);
		float fitX = gridX - (8 + fitW);
		button(g, SLOT_FIT, fitX, y, fitW, h, "화면 맞추기", 15.5f, false, true, mouseX, mouseY);
		float undoX = fitX - (8 + undoW);
		button(g, SLOT_UNDO, undoX, y, undoW, h, undoText, 15.5f, false, canvas.history() > 0, mouseX, mouseY);
	}

	private void drawTools(GuiGraphics g, double mouseX, double mouseY) {
		float x = 24, y = 68, h = 44, step = 50;
		// Background height covers n tool cells with n − 1 steps between them: for six tools, 50 ×
		// 6 − 50 + 44 + 8 = 302.
		panel(g, x - 4, 64, h + 8, step * Tool.values().length - step + h + 8, 12, false);
		for (Tool tool : Tool.values()) {
			hit(SLOT_TOOL + tool.ordinal(), x, y, h, h, 10, true);
			boolean hovered = over(mouseX, mouseY, x, y, h, h);
			boolean selected = this.tool == tool;
			if (selected) {
				GoUi.picked(g, x, y, h, h, 10, 1);
			} else {
				GoUi.roundRaw(g, x, y, h, h, 10, RefKit.buttonFill(false, true, hovered ? 1 : 0));
				GoUi.ringRaw(g, x, y, h, h, 10, 0.6f, 0x1BFFFFFF);
			}
			// Tinting sets a global shader colour, so it is reset right after the icon is drawn,
			// before any other element uses it.
			if (selected) tint(0xFFEFB363);
			GoUi.icon(g, tool.icon, x + 10, y + 10, 24);
			if (selected) RenderSystem.setShaderColor(1, 1, 1, 1);
			if (hovered) textTip(tool.label, null);
			y += step;
		}
	}

	private static void tint(int rgb) {
		// Splits a 0xRRGGBB value into channels scaled to 0..1, with alpha fixed at 1.
		RenderSystem.setShaderColor((rgb >> 16 & 255) / 255f, (rgb >> 8 & 255) / 255f, (rgb & 255) / 255f, 1);
	}

	private void drawCanvas(GuiGraphics g, double mouseX, double mouseY) {
		GoUi.roundRaw(g, VX, VY, VW, VH, 10, 0xFF15110E);
		uploadTexture();
		// Clips the surface rectangle to the editing area; when nothing of it is visible, the
		// texture, grid and outline are all skipped.
		float left = Math.max(VX, panX), top = Math.max(VY, panY);
		float right = Math.min(VX + VW, panX + canvas.width * zoom), bottom = Math.min(VY + VH, panY + canvas.height * zoom);
		if (right > left && bottom > top) {
			// Texture coordinates are the clipped edges expressed as fractions of the full surface
			// size, so only the visible part of the texture is stretched over the clipped quad.
			float srcX = (left - panX) / (canvas.width * zoom), srcY = (top - panY) / (canvas.height * zoom);
			float srcXMax = (right - panX) / (canvas.width * zoom), srcYMax = (bottom - panY) / (canvas.height * zoom);
			texturedQuad(g, textureId, left, top, right, bottom, srcX, srcY, srcXMax, srcYMax);
			// The pixel grid is drawn only when cells are at least 6 units wide; it starts at
			// index 1, or the first visible cell, so no line is drawn on the surface's left or top
			// edge.
			if (grid && zoom >= 6) {
				int firstCellX = Math.max(1, pixelX(left));
				for (int index = firstCellX; panX + index * zoom < right; index++) {
					float x = panX + index * zoom;
					if (x > left) GoUi.fillRaw(g, x, top, 0.6f, bottom - top, 0x22000000);
				}
				int firstCellY = Math.max(1, pixelY(top));
				for (int index = firstCellY; panY + index * zoom < bottom; index++) {
					float y = panY + index * zoom;
					if (y > top) GoUi.fillRaw(g, left, y, right - left, 0.6f, 0x22000000);
				}
			}
			if (blockLines) {
				// Block boundaries fall at index × canvas.width / open.width pixels; with 2 blocks
				// across a 512-pixel surface, one line is drawn at pixel 256.
				for (int index = 1; index < open.width(); index++) {
					float x = panX + (float) (index * canvas.width) / open.width() * zoom;
					if (x > left && x < right) GoUi.fillRaw(g, x - 0.5f, top, 1, bottom - top, 0x66EBC98A);
				}
				for (int index = 1; index < open.height(); index++) {
					float y = panY + (float) (index * canvas.height) / open.height() * zoom;
					if (y > top && y < bottom) GoUi.fillRaw(g, left, y - 0.5f, right - left, 1, 0x66EBC98A);
				}
			}
			// The hover outline shows the exact square that a dab would cover.
			if (dialog == Dialog.NONE && inView(mouseX, mouseY) && !panning && !spaceDown && tool != Tool.FILL && tool != Tool.PICKER) {
				int x = pixelX(mouseX), y = pixelY(mouseY);
				// Filled rectangles ignore the brush size, so their outline is a single pixel.
				int brushSize = tool == Tool.RECT && filledRect ? 1 : brush;
				// Integer division truncates toward zero: size 4 gives −1, covering x − 1 to x +
				// 2, and size 3 also gives −1, covering x − 1 to x + 1.
				int start = -(brushSize - 1) / 2;
				if (canvas.inside(x, y))
					GoUi.ringRaw(g, panX + (x + start) * zoom, panY + (y + start) * zoom,
							brushSize * zoom, brushSize * zoom, 0, 1, 0xCCFFFFFF);
			}
		}
		GoUi.ringRaw(g, VX, VY, VW, VH, 10, 1, 0x21FFFFFF);
		// Zoom percent is measured against the fit zoom, so 100% always means "fits the view".
		int zoomPercent = Math.round(zoom / Math.min(VW / canvas.width, VH / canvas.height) * 100);
		ui.text(g, open.width() + "×" + open.height() + " 칸 · " + canvas.width + "×" + canvas.height + " · 확대 " + zoomPercent + "%",
				VX + 4, VY + VH + 9, 13, 0xA6EEE4D9, false);
	}

	/* ── 우측 색 패널 ────────────────────────────────────────────────────── */

	private void drawPanel(GuiGraphics g, double mouseX, double mouseY) {
		float x = PX, y = PY, w = PW, h = PH;
		panel(g, x, y, w, h, 14, false);

		float tabX = x + 16;
		for (int index = 0; index < 2; index++) {
			String name = index == 0 ? "색상" : "색상 견본";
			float tabW = ui.width(name, 15.5f, true);
			boolean active = tab == index;
			boolean hovered = !active && over(mouseX, mouseY, tabX - 6, y + 4, tabW + 12, 32);
			hit(SLOT_TAB + index, tabX - 6, y + 4, tabW + 12, 32, !active);
			ui.text(g, name, tabX, y + 12, 15.5f, active || hovered ? 0xFFF8F5EF : 0xA6EEE4D9, active);
			if (active) GoUi.roundRaw(g, tabX, y + 35, tabW, 2.5f, 1.25f, 0xFFEBC98A);
			tabX += tabW + 22;
		}
		line(g, x + 1, y + 38, w - 2, 1, 0x1EFFFFFF);

		float sx = x + 16, sy = y + 52;
		/* 선택 색: 앞 견본(주 색) + 뒤 견본(보조 색) + 맞바꾸기(단축키 X). */
		swatch(g, sx + 22, sy + 20, 32, 32, secondary);
		// The secondary swatch is drawn first so the larger primary swatch overlaps it.
		swatch(g, sx, sy, 40, 40, primary);
		GoUi.ringRaw(g, sx, sy, 40, 40, 5, 1.4f, 0x8FDDC097);
		float swapX = sx + 40, swapY = sy + 24;
		// The swap hit area sits above the swatches' right edge, and it is dimmed unless hovered.
		hit(SLOT_SWAP, swapX - 2, sy - 4, 20, 20, 6, true);
		boolean swapHovered = over(mouseX, mouseY, swapX - 2, sy - 4, 20, 20);
		if (!swapHovered) tint(0xA6EEE4D9);
		GoUi.icon(g, "paint_swap", swapX, sy - 2, 16);
		RenderSystem.setShaderColor(1, 1, 1, 1);
		if (swapHovered) textTip("맞바꾸기", null);

		// A negative paint id means the primary colour is the empty cell, which has no name, shade
		// or hex value to show.
		int paintId = Paints.paintOf(primary);
		float pickerX = x + 96;
		ui.text(g, paintId < 0 ? "빈 칸" : Paints.get(paintId).name(), pickerX, sy + 2, 15.5f, 0xFFF8F5EF, true);
		ui.text(g, paintId < 0 ? "" : SHADES[Paints.levelOf(primary)] + " · " + hex(Paints.argb(primary)),
				pickerX, sy + 26, 13, 0xA6EEE4D9, false);

		float bodyY = sy + 64;
		if (tab == 0) {
			drawPicker(g, x + 16, bodyY, w - 32, mouseX, mouseY);
		} else {
			drawSwatches(g, x + 16, bodyY, w - 32, mouseX, mouseY);
		}
	}

	/** 색상 탭 본체: SV 색 사각형 + 색조 띠 + 농도 스트립. */
	private void drawPicker(GuiGraphics g, float x, float y, float w, double mouseX, double mouseY) {
		svX = x;
		svY = y;
		// The SV square takes the panel width minus 32, leaving room for the 20-unit hue strip and
		// a gap; these fields are reused by mouseClicked and pick for hit-testing.
		svW = w - 32;
		svH = 170;
		hueX = x + w - 20;
		hueW = 20;

		float[] hsv = hsv(Paints.argb(primary));
		// Only re-derives the hue while not dragging, because during a drag the snapped paint
		// colour can have a different hue from the one the user is moving along.
		if (drag == 0 && hsv[1] > 0.06f) hue = hsv[0]; // 채도가 거의 없는 색은 이전 색조를 유지한다
		float saturation = drag == 1 ? dragS : hsv[1], value = drag == 1 ? dragV : hsv[2];

		// A local copy, because the lambda below needs an effectively final value.
		float hue = this.hue;
		try (Theme.Direct direct = Theme.direct()) {
			/* SV 색 사각형: 16×16 격자. */
			GoUi.paint(g, svX, svY, svW, svH, 8, 16, 16, (u, v) -> 0xFF000000 | hsvRgb(hue, u, 1 - v));
			GoUi.ringRaw(g, svX, svY, svW, svH, 8, 1, 0x66FFFFFF);
			/* 커서: 그림자 + 흰 링 + 현재 색. */
			float cursorX = svX + saturation * svW, cursorY = svY + (1 - value) * svH;
			GoUi.roundRaw(g, cursorX - 9, cursorY - 9, 18, 18, 9, 0x59000000);
			GoUi.roundRaw(g, cursorX - 7.5f, cursorY - 7.5f, 15, 15, 7.5f, 0xFFFFFFFF);
			GoUi.roundRaw(g, cursorX - 5, cursorY - 5, 10, 10, 5, Paints.argb(primary));

			/* 색조 띠: 세로 36칸 스펙트럼. */
			GoUi.paint(g, hueX, svY, hueW, svH, 8, 1, 36, (u, v) -> 0xFF000000 | hsvRgb(v * 360, 1, 1));
			GoUi.ringRaw(g, hueX, svY, hueW, svH, 8, 1, 0x66FFFFFF);
			// The hue marker maps 0..360 degrees to the strip's height from top to bottom, the
			// same mapping pick uses.
			float hueY = svY + (this.hue / 360) * svH;
			GoUi.roundRaw(g, hueX - 4, hueY - 5, hueW + 8, 10, 5, 0x59000000);
			GoUi.roundRaw(g, hueX - 3, hueY - 3.5f, hueW + 6, 7, 3.5f, 0xFFFFFFFF);
		}

		/* 농도 스트립: 현재 물감의 단계별 색. */
		float stripY = svY + svH + 12;
		// Four cells with three 6-unit gaps span the width: (w − 18) / 4 each, which matches the
		// four SHADES labels.
		float cellW = (w - 18) / 4, gap = 6;
		// When the primary is empty, the strip shows the levels of paint 0.
		int paint = Math.max(0, Paints.paintOf(primary));
		for (int index = 0; index < Paints.LEVELS; index++) {
			float cx = svX + index * (cellW + gap);
			byte swatch = Paints.code(paint, index);
			boolean selected = swatch == primary;
			hit(SLOT_SHADE + index, cx, stripY, cellW, 26, true);
			swatch(g, cx, stripY, cellW, 26, swatch);
			if (selected) {
				GoUi.ringRaw(g, cx - 2, stripY - 2, cellW + 4, 30, 6, 1.6f, 0xFFEBC98A);
			} else if (over(mouseX, mouseY, cx, stripY, cellW, 26)) {
				GoUi.ringRaw(g, cx, stripY, cellW, 26, 5, 1, 0xCCFFFFFF);
			}
			ui.center(g, SHADES[index], cx + cellW / 2f, stripY + 31, 12, 0xA6EEE4D9, false);
		}

	}

	/* ── 색상 견본 탭: 물감 격자 + 빈 칸 = 지우개 ────────────────────────── */

	private void drawSwatches(GuiGraphics g, float x, float y, float w, double mouseX, double mouseY) {
		// Eight columns spread across the width: with w = 228, gap = (228 − 26) / 7 ≈ 28.9, which
		// places column 7's right edge flush with the panel.
		float cell = 26, gap = (w - cell) / 7;
		List<Paints.Paint> paints = Paints.all();
		// The loop runs once past the last paint to add the empty-cell slot, which maps to
		// SLOT_ERASE.
		for (int slot = 0; slot <= paints.size(); slot++) {
			float cx = x + (slot % 8) * gap, cy = y + (slot / 8) * gap;
			boolean empty = slot == paints.size();
			// The empty cell's code is 0, the same value the eraser writes.
			byte color = empty ? 0 : Paints.code(slot, Paints.BASE_LEVEL);
			hit(empty ? SLOT_ERASE : SLOT_PAINT + slot, cx, cy, cell, cell, true);
			swatch(g, cx, cy, cell, cell, color);
			boolean selected = empty ? primary == 0 : Paints.paintOf(primary) == slot;
			if (selected) GoUi.ringRaw(g, cx - 2, cy - 2, cell + 4, cell + 4, 6, 1.6f, 0xFFEBC98A);
			else if (over(mouseX, mouseY, cx, cy, cell, cell)) GoUi.ringRaw(g, cx, cy, cell, cell, 5, 1, 0xCCFFFFFF);
			if (over(mouseX, mouseY, cx, cy, cell, cell)) textTip(empty ? "빈 칸" : paints.get(slot).name(), null);
			/* 재고(칸). 빈 칸은 재고가 없다. */
			int stock = empty || slot >= open.stock().size() ? -1 : open.stock().get(slot);
			if (stock >= 0) {
				ui.right(g, shortCells(stock), cx + cell - 2, cy + cell - 13, 10.5f, 0xFFFFFFFF, true);
			}
		}
	}

	/* ── 새 그림: 작업면 크기 ────────────────────────────────────────────── */

	private void drawNew(GuiGraphics g, double mouseX, double mouseY) {
		// Centred in the fixed layout space; drawn in place of the whole editor, not over it.
		float w = 440, h = 214, x = (W - w) / 2, y = (H - h) / 2;
		GoUi.refSheet(g, x, y, w, h, 16);
		ui.text(g, "새 그림", x + 24, y + 22, 20, 0xFFF8F5EF, true);
		ui.right(g, open.width() + "×" + open.height() + " 칸", x + w - 24, y + 26, 15.5f, 0xA6EEE4D9, false);
		/* 한 변 크기 후보. */
		ui.text(g, "한 변 크기", x + 24, y + 70, 13, 0xA6EEE4D9, false);
		// Width for four chips with three 8-unit gaps inside 24-unit margins: (440 − 48 − 24) / 4
		// = 92.
		float chipW = (w - 48.0f - 24.0f) / 4.0f;
		int[] candidates = PictureData.QUALITIES;
		for (int i = 0; i < candidates.length; i++) {
			choice(g, SLOT_SIDE + i, x + 24 + i * (chipW + 8), y + 90, chipW, 38,
					String.valueOf(candidates[i]), 15.5f, quality == i, true, mouseX, mouseY);
		}
		float buttonW = 112, buttonY = y + h - 24 - 38;
		button(g, SLOT_NEW_CANCEL, x + w - 24 - buttonW - 10 - buttonW, buttonY, buttonW, 38, "취소", 15.5f, false, true, mouseX, mouseY);
		button(g, SLOT_NEW_MAKE, x + w - 24 - buttonW, buttonY, buttonW, 38, "만들기", 15.5f, true, true, mouseX, mouseY);
	}

	/* ── 색 변환 ─────────────────────────────────────────────────────────── */

	/** 보이는 RGB에 가장 가까운 물감 색. 가중 거리(R 3, G 4, B 2)로 비교한다. */
	private static byte nearest(int color) {
		// Scans every paint at every level and keeps the smallest weighted squared distance; ties
		// keep the earlier code because the test is strict.
		int r = color >> 16 & 255, g = color >> 8 & 255, b = color & 255;
		// This starting value is returned unchanged only when there are no paints to scan.
		byte best = Paints.code(0, Paints.BASE_LEVEL);
		long bestDist = Long.MAX_VALUE;
		for (int paint = 0; paint < Paints.count(); paint++) {
			for (int level = 0; level < Paints.LEVELS; level++) {
				int c = Paints.get(paint).shade(level);
				int dr = (c >> 16 & 255) - r, dg = (c >> 8 & 255) - g, db = (c & 255) - b;
				// Longs keep the weighted sum safe: each squared difference is at most 255², so
				// the total stays well inside range even though int would also hold it.
				long dist = 3L * dr * dr + 4L * dg * dg + 2L * db * db;
				if (dist < bestDist) {
					bestDist = dist;
					best = Paints.code(paint, level);
				}
			}
		}
		return best;
	}

	/**
	 * Returns {hue 0..360, saturation 0..1, value 0..1}; greys have delta 0, so their hue stays 0
	 * and saturation 0.
	 */
	private static float[] hsv(int argb) {
		float r = (argb >> 16 & 255) / 255f, g = (argb >> 8 & 255) / 255f, b = (argb & 255) / 255f;
		float max = Math.max(r, Math.max(g, b)), delta = max - Math.min(r, Math.min(g, b));
		float hue = 0;
		if (delta > 0) {
			// Java's % keeps the sign, so magenta-ish colours give negative hues that are wrapped
			// below: r = 1, g = 0, b = 0.5 gives 60 × −0.5 = −30, which becomes 330.
			if (max == r) hue = 60 * (((g - b) / delta) % 6);
			else if (max == g) hue = 60 * ((b - r) / delta + 2);
			else hue = 60 * ((r - g) / delta + 4);
		}
		if (hue < 0) hue += 360;
		return new float[] { hue, max == 0 ? 0 : delta / max, max };
	}

	/**
	 * Standard sector conversion: pure green, hue 120 with s = v = 1, gives hp = 2, so g = chroma
	 * and b = x = 0, producing 0x00FF00.
	 */
	private static int hsvRgb(float hue, float saturation, float value) {
		float chroma = value * saturation, hp = (hue % 360) / 60;
		float x = chroma * (1 - Math.abs(hp % 2 - 1));
		float m = value - chroma, r = 0, g = 0, b = 0;
		if (hp < 1) { r = chroma; g = x; }
		else if (hp < 2) { r = x; g = chroma; }
		else if (hp < 3) { g = chroma; b = x; }
		else if (hp < 4) { g = x; b = chroma; }
		else if (hp < 5) { r = x; b = chroma; }
		else { r = chroma; b = x; }
		// No alpha is set; callers OR in 0xFF000000 or pass the value to nearest.
		return Math.round((r + m) * 255) << 16 | Math.round((g + m) * 255) << 8 | Math.round((b + m) * 255);
	}

	/**
	 * Positions are clamped to the picker, so dragging outside still maps to an edge colour; every
	 * pick snaps to the nearest paint code, so the primary or secondary colour is always a valid
	 * paint.
	 */
	private void pick(double mouseX, double mouseY) {
		float saturation = (float) Math.max(0, Math.min(1, (mouseX - svX) / svW));
		float value = (float) Math.max(0, Math.min(1, (mouseY - svY) / svH));
		float[] hsv = hsv(Paints.argb(primary));
		if (drag == 1) {
			dragS = saturation;
			dragV = 1 - value;
			setColor(nearest(hsvRgb(hue, dragS, dragV)), dragButton);
		} else {
			// Capped below 360 so the bottom of the strip does not wrap back to red.
			hue = Math.min(359.9f, value * 360);
			// Saturation and value are floored at 0.5 so that changing the hue on a grey or dark
			// colour gives a visible hue rather than snapping back to the same grey.
			setColor(nearest(hsvRgb(hue, Math.max(0.5f, hsv[1]), Math.max(0.5f, hsv[2]))), dragButton);
		}
	}

	/**
	 * Indexed by paint level, so its length must match Paints.LEVELS for the strip labels.
	 */
	private static final String[] SHADES = { "어두움", "중간", "밝음", "기준색" };

	private static boolean over(double mouseX, double mouseY, float x, float y, float w, float h) {
		return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
	}

	private static String hex(int argb) {
		return String.format("#%06X", argb & 0xFFFFFF);
	}

	/** 칸 수를 짧게: 1000 이상은 소수 한 자리 k, 10000 이상은 정수 k. */
	private static String shortCells(long cells) {
		// Integer division before the decimal step truncates: 1234 → 12 / 10.0 = "1.2k", 25000 →
		// "25k", 999 → "999".
		return cells >= 10000L ? cells / 1000L + "k" : cells >= 1000L ? cells / 100L / 10.0 + "k" : String.valueOf(cells);
	}

	/** 색 견본 한 칸. 빈 칸(0)은 사선을 긋는다. */
	private static void swatch(GuiGraphics g, float x, float y, float w, float h, byte color) {
		// Code 0 gets a red diagonal slash so the empty cell is distinguishable from any colour.
		GoUi.roundRaw(g, x, y, w, h, 5, Paints.argb(color));
		if (color == 0) GoUi.line(g, x + 4, y + h - 4, x + w - 4, y + 4, 1.4f, 0xFFB3303C);
		GoUi.ringRaw(g, x, y, w, h, 5, 0.8f, 0x30000000);
	}

	/* ── 확인 창 ─────────────────────────────────────────────────────────── */

	private void drawDialog(GuiGraphics g, double mouseX, double mouseY) {
		GoUi.fillRaw(g, 0, 0, W, H, 0x99000000);
		// The finish dialog is taller only when the signature option is unlocked, to fit its
		// toggle.
		float w = 460, h = dialog == Dialog.FINISH && sealOpen() ? 178 : 134, x = (W - w) / 2, y = (H - h) / 2;
		GoUi.refSheet(g, x, y, w, h, 14);
		if (dialog == Dialog.EXIT) {
			ui.text(g, "저장하고 나갈까요?", x + 24, y + 24, 20, 0xFFF8F5EF, true);
			// Three equal buttons with two 10-unit gaps inside 24-unit margins.
			float buttonW = (w - 48 - 20) / 3, buttonY = y + h - 24 - 38;
			button(g, SLOT_STAY, x + 24, buttonY, buttonW, 38, "계속 그리기", 15.5f, false, true, mouseX, mouseY);
			button(g, SLOT_LEAVE, x + 24 + buttonW + 10, buttonY, buttonW, 38, "버리고 나가기", 15.5f, false, true, mouseX, mouseY);
			button(g, SLOT_SAVE_LEAVE, x + 24 + 2 * (buttonW + 10), buttonY, buttonW, 38, "저장하고 나가기", 15.5f, true, true, mouseX, mouseY);
		} else {
			ui.text(g, "완성할까요?", x + 24, y + 24, 20, 0xFFF8F5EF, true);
			float buttonW = 140, buttonY = y + h - 24 - 38;
			if (sealOpen()) {
				choice(g, SLOT_SEAL, x + 24, y + 64, 150, 34, "귀퉁이 서명", 15.5f, seal, true, mouseX, mouseY);
			}
			button(g, SLOT_STAY, x + w - 24 - buttonW - 10 - buttonW, buttonY, buttonW, 38, "취소", 15.5f, false, true, mouseX, mouseY);
			button(g, SLOT_FINISH_YES, x + w - 24 - buttonW, buttonY, buttonW, 38, "완성하기", 15.5f, true, true, mouseX, mouseY);
		}
	}

	/* ── 입력 ────────────────────────────────────────────────────────────── */

	@Override
	protected void activate(int slot, int button, boolean shift) {
		// −100 is the close button's slot from draw; it follows the same path as the Escape key.
		if (slot == -100) {
			escape();
			return;
		}
		// While any dialog is open, only dialog slots are handled and every other click is
		// swallowed; SLOT_STAY also serves as the cancel button in the finish dialog.
		if (dialog != Dialog.NONE) {
			switch (slot) {
				case SLOT_STAY -> dialog = Dialog.NONE;
				case SLOT_LEAVE -> {
					dialog = Dialog.NONE;
					onClose();
				}
				case SLOT_SAVE_LEAVE -> {
					dialog = Dialog.NONE;
					leaveAfterSave = true;
					send(0);
				}
				case SLOT_FINISH_YES -> {
					dialog = Dialog.NONE;
					send(sealOpen() && seal ? 2 : 1);
				}
				case SLOT_NEW_CANCEL -> onClose();
				case SLOT_NEW_MAKE -> {
					dialog = Dialog.NONE;
					int[] dims = PictureData.blank(open.width(), open.height()).pixels(PictureData.QUALITIES[quality]);
					make(dims[0], dims[1], new byte[0]);
				}
				case SLOT_SEAL -> seal = !seal;
				default -> {
					// Size chips are range-checked against QUALITIES so that quality always
					// indexes a valid candidate.
					if (slot >= SLOT_SIDE && slot < SLOT_SIDE + PictureData.QUALITIES.length) {
						quality = slot - SLOT_SIDE;
					}
				}
			}
			return;
		}
		// Editing clicks are ignored during an upload so the pixels being sent are not changed
		// before the result arrives.
		if (uploading) return;
		if (slot >= SLOT_TOOL && slot < SLOT_TOOL + Tool.values().length) {
			tool = Tool.values()[slot - SLOT_TOOL];
		} else if (slot >= SLOT_PAINT && slot < SLOT_PAINT + Paints.count()) {
			setColor(Paints.code(slot - SLOT_PAINT, Paints.BASE_LEVEL), button);
		} else if (slot >= SLOT_SHADE && slot < SLOT_SHADE + Paints.LEVELS) {
			// A shade click keeps the current paint and changes only its level, using paint 0 when
			// the primary is empty.
			setColor(Paints.code(Math.max(0, Paints.paintOf(primary)), slot - SLOT_SHADE), button);
		} else {
			switch (slot) {
				case SLOT_SIZE_DOWN -> brush = brushStep(-1);
				case SLOT_SIZE_UP -> brush = brushStep(+1);
				case SLOT_FILL -> filledRect = true;
				case SLOT_OUTLINE -> filledRect = false;
				case SLOT_UNDO -> canvas.undo();
				case SLOT_GRID -> grid = !grid;
				case SLOT_BLOCKS -> blockLines = !blockLines;
				case SLOT_SWAP -> swap();
				case SLOT_FIT -> fit();
				case SLOT_TAB, SLOT_TAB + 1 -> tab = slot - SLOT_TAB;
				case SLOT_ERASE -> setColor((byte) 0, button);
				case SLOT_SAVE -> send(0);
				case SLOT_FINISH -> dialog = Dialog.FINISH;
				default -> {
				}
			}
		}
	}

	/**
	 * Returns true only for the colour slots, which are the only slots whose activate path uses
	 * the button to choose the secondary colour.
	 */
	@Override
	protected boolean rightClick(int slot) {
		/* 색 칸은 우클릭을 받는다 — 우클릭 = 보조 색. */
		return (slot >= SLOT_PAINT && slot < SLOT_PAINT + Paints.count())
				|| (slot >= SLOT_SHADE && slot < SLOT_SHADE + Paints.LEVELS)
				|| slot == SLOT_ERASE;
	}

	/**
	 * Button 1 is the right mouse button; every other button sets the primary colour.
	 */
	private void setColor(byte color, int button) {
		if (button == 1) {
			secondary = color;
		} else {
			primary = color;
		}
	}

	private void swap() {
		byte temp = primary;
		primary = secondary;
		secondary = temp;
	}

	/** Esc — 새 그림 창이면 닫고, 모달은 닫고, 변경분이 있으면 나가기 확인 창을 띄운다. */
	private void escape() {
		// The checks run in priority order: the new-picture dialog closes the whole screen because
		// there is no surface yet, other dialogs just close, an upload blocks leaving, and unsaved
		// changes ask before leaving.
		if (dialog == Dialog.NEW) {
			onClose();
		} else if (dialog != Dialog.NONE) {
			dialog = Dialog.NONE;
		} else if (uploading) {
			return;
		} else if (canvas.dirty()) {
			dialog = Dialog.EXIT;
		} else {
			onClose();
		}
	}

	/** 귀퉁이 서명이 열려 있는지. */
	private boolean sealOpen() {
		// Decides both whether the finish dialog shows the signature toggle and whether mode 2 can
		// be sent.
		return PaintUnlock.SEAL.in(open.unlocks());
	}

	/**
	 * Mode 0 saves, 1 finishes and 2 finishes with a signature; a second call while an upload is
	 * running is ignored.
	 */
	private void send(int mode) {
		if (uploading) return;
		// Commits any open edit first so the uploaded pixels match what is on screen.
		canvas.commit();
		byte[] source = deflate(canvas.pixels);
		// Ceiling division into 30000-byte pieces: 65000 compressed bytes gives 3 pieces, at 0,
		// 30000 and 60000, the last being 5000 bytes.
		int durableParts = (source.length + PaintNet.PART - 1) / PaintNet.PART;
		// Too many pieces aborts before the uploading flag is set, so editing stays available.
		if (durableParts > PaintNet.MAX_PARTS) {
			leaveAfterSave = false;
			notice("그림이 너무 커서 올리지 못했어요", true);
			return;
		}
		uploading = true;
		/* 한 번 압축한 데이터를 30000바이트 조각으로 나눠 보낸다. */
		pendingMode = mode;
		// Every piece carries the session, its index, the total count, the mode and the surface
		// size.
		for (int part = 0; part < durableParts; part++) {
			int offset = part * PaintNet.PART;
			byte[] piece = Arrays.copyOfRange(source, offset, Math.min(source.length, offset + PaintNet.PART));
			PacketDistributor.sendToServer(new PaintNet.Upload(open.session(), part, durableParts, mode,
					canvas.width, canvas.height, piece));
		}
	}

	/**
	 * Runs the deflater in 8 KB steps until finished, and then releases its native memory with
	 * end.
	 */
	private static byte[] deflate(byte[] source) {
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		deflater.setInput(source);
		deflater.finish();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		while (!deflater.finished()) output.write(chunk, 0, deflater.deflate(chunk));
		deflater.end();
		return output.toByteArray();
	}

	/** 업로드에 대한 서버 응답. 실패면 알리고 화면을 그대로 두어 다시 시도할 수 있게 한다. */
	void result(PaintNet.Result result) {
		// The mode is read before being reset, because the close decision below depends on it.
		int sentMode = pendingMode;
		uploading = false;
		pendingMode = -1;
		// On failure, the save-and-leave request is dropped so that a later plain save does not
		// close the screen.
		if (!result.ok()) {
			leaveAfterSave = false;
			notice(result.message(), true);
			return;
		}
		/* 성공 — 내용이 저장본과 일치한다. 완성이나 저장하고 나가기면 창을 닫는다. */
		canvas.markSaved();
		// Finishing (any mode other than 0) or save-and-leave closes the screen; a plain save
		// stays open and shows any server message.
		if (sentMode != 0 || leaveAfterSave) {
			onClose();
		} else if (!result.message().isEmpty()) {
			notice(result.message(), false);
		}
	}

	/* ── 마우스 ──────────────────────────────────────────────────────────── */

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// All hit tests use layout coordinates, not raw screen coordinates.
		double localX = localX(mouseX);
		double localY = localY(mouseY);
		// The picker takes presses with a 4-unit margin around the SV square and the hue strip;
		// svW > 0 holds only after the picker has been drawn once, so its bounds are known.
		if (dialog == Dialog.NONE && !uploading && tab == 0 && (button == 0 || button == 1) && svW > 0
				&& localY >= svY - 4 && localY <= svY + svH + 4
				&& (localX >= svX - 4 && localX <= svX + svW + 4
				|| localX >= hueX - 4 && localX <= hueX + hueW + 4)) {
			// A press inside the SV square's margin starts an SV drag, and anything further right
			// is on the hue strip.
			drag = localX <= svX + svW + 4 ? 1 : 2;
			dragButton = button;
			pick(localX, localY);
			return true;
		}
		// Outside the editing area, or while a modal or upload is active, the click goes to the
		// normal control handling.
		if (dialog != Dialog.NONE || uploading || !inView(localX, localY)) return super.mouseClicked(mouseX, mouseY, button);
		// The middle button, or the left button while Space is held, starts panning instead of
		// painting.
		if (button == 2 || button == 0 && spaceDown) {
			panning = true;
			panFromX = localX;
			panFromY = localY;
			return true;
		}
		// Other mouse buttons inside the view are swallowed without effect.
		if (button != 0 && button != 1) return true;

		// Left paints with the primary colour and right with the secondary one, both here and
		// throughout the drag.
		int x = pixelX(localX), y = pixelY(localY);
		byte color = button == 1 ? secondary : primary;
		/* Alt를 누르면 도구와 관계없이 스포이드. */
		if (tool == Tool.PICKER || hasAltDown()) {
			// Picking only works on the surface; it sets the primary or secondary colour depending
			// on the button.
			if (canvas.inside(x, y)) setColor(canvas.at(x, y), button);
			return true;
		}
		// The checkpoint is taken before the first mark, so the whole stroke is one undo step and
		// shape previews can revert to it.
		canvas.checkpoint();
		drawing = button;
		lastX = startX = x;
		lastY = startY = y;
		switch (tool) {
			case PENCIL -> canvas.dab(x, y, brush, color);
			case ERASER -> canvas.dab(x, y, brush, (byte) 0);
			case FILL -> {
				canvas.fill(x, y, color);
				// A fill completes on the press, so the drag state is cleared and mouseDragged
				// does nothing further.
				drawing = -1;
			}
			// Line and rectangle start as a zero-length preview anchored at the press point.
			case LINE, RECT -> shape(x, y, color);
			default -> {
			}
		}
		return true;
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		double localX = localX(mouseX);
		double localY = localY(mouseY);
		// Input priority during a drag: picker first, then panning, then painting.
		if (drag != 0) {
			pick(localX, localY);
			return true;
		}
		// Each drag step moves the view by the mouse delta and then resets the origin, so panning
		// follows the cursor exactly.
		if (panning) {
			panX += (float) (localX - panFromX);
			panY += (float) (localY - panFromY);
			panFromX = localX;
			panFromY = localY;
			return true;
		}
		// A drag that did not start a stroke, such as a pick, an out-of-view click or a fill,
		// changes nothing.
		if (drawing < 0) return true;
		int x = pixelX(localX), y = pixelY(localY);
		byte color = drawing == 1 ? secondary : primary;
		switch (tool) {
			// Joining the previous sample to the current one leaves no gaps when the mouse moves
			// faster than one pixel per event.
			case PENCIL -> canvas.line(lastX, lastY, x, y, brush, color);
			case ERASER -> canvas.line(lastX, lastY, x, y, brush, (byte) 0);
			case LINE, RECT -> shape(x, y, color);
			default -> {
			}
		}
		// Shape tools use the start point, so last only matters for pencil and eraser.
		lastX = x;
		lastY = y;
		return true;
	}

	/** 직선/사각형 미리보기 — 끌기 전 상태로 되돌리고 다시 그린다. */
	private void shape(int x, int y, byte color) {
		// Each drag step throws away the previous preview before drawing the new one, so only the
		// latest shape remains.
		canvas.revert();
		if (tool == Tool.LINE) canvas.line(startX, startY, x, y, brush, color);
		else canvas.rect(startX, startY, x, y, brush, filledRect, color);
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		// Release ends every drag mode and commits, whichever button was released and even if
		// nothing was being drawn.
		panning = false;
		drag = 0;
		drawing = -1;
		canvas.commit();
		return super.mouseReleased(mouseX, mouseY, button);
	}

	/**
	 * The wheel only zooms over the editing area; it always returns true, so scrolling elsewhere
	 * on the screen is consumed.
	 */
	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double amount) {
		/* 휠 = 편집 영역 위에서 커서 기준 확대/축소. */
		double localX = localX(mouseX);
		double localY = localY(mouseY);
		if (dialog == Dialog.NONE && inView(localX, localY) && amount != 0) {
			// Zoom is limited to between half the fit zoom and the larger of 16 times the fit zoom
			// and 32; each wheel notch multiplies it by 1.25.
			float minZoom = Math.min(VW / canvas.width, VH / canvas.height);
			float nextZoom = (float) Math.max(minZoom * 0.5f, Math.min(Math.max(minZoom * 16, 32), zoom * Math.pow(1.25, amount)));
			/* 커서 아래 픽셀이 그대로 있게 이동량 보정. */
			panX = (float) (localX - (localX - panX) * nextZoom / zoom);
			// The pan is corrected so the pixel under the cursor stays put: at localX = 300, panX
			// = 100 and zoom 2 the pixel is 100, and at the new zoom of 2.5 panX becomes 300 − 200
			// × 1.25 = 50, so (300 − 50) / 2.5 is still 100.
			panY = (float) (localY - (localY - panY) * nextZoom / zoom);
			zoom = nextZoom;
			return true;
		}
		return true;
	}

	/* ── 키보드 ──────────────────────────────────────────────────────────── */

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Escape is handled before everything else so that it works even in dialogs and during an
		// upload.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			escape();
			return true;
		}
		/* 인벤토리 키로는 닫히지 않게 삼킨다. */
		if (minecraft.options.keyInventory.matches(keyCode, scanCode)) return true;
		// Editing shortcuts are blocked while a dialog is open or an upload is running.
		if (dialog != Dialog.NONE || uploading) return true;
		// Control or the Super key both count as the command modifier.
		boolean commandDown = (modifiers & (GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_SUPER)) != 0;
		// Space is only recorded here; mouseClicked reads it to turn a left drag into panning, and
		// keyReleased clears it.
		if (keyCode == GLFW.GLFW_KEY_SPACE) {
			spaceDown = true;
			return true;
		}
		if (commandDown && keyCode == GLFW.GLFW_KEY_Z) {
			// Command+Shift+Z and Command+Y both redo, and Command+Z alone undoes.
			if ((modifiers & GLFW.GLFW_MOD_SHIFT) != 0) canvas.redo();
			else canvas.undo();
			return true;
		}
		if (commandDown && keyCode == GLFW.GLFW_KEY_Y) {
			canvas.redo();
			return true;
		}
		// X swaps the colours and Escape has already been handled; all key presses end up
		// returning true.
		if (keyCode == GLFW.GLFW_KEY_X) {
			swap();
			return true;
		}
		/* [ / ] = 브러시 굵기 한 단계. */
		else if (keyCode == GLFW.GLFW_KEY_LEFT_BRACKET) brush = brushStep(-1);
		else if (keyCode == GLFW.GLFW_KEY_RIGHT_BRACKET) brush = brushStep(+1);
		else return true;
		return true;
	}

	/**
	 * Always clears the Space flag, and it never passes the release on.
	 */
	@Override
	public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
		if (keyCode == GLFW.GLFW_KEY_SPACE) spaceDown = false;
		return true;
	}

	/* ── 텍스처 ──────────────────────────────────────────────────────────── */

	private void texturedQuad(GuiGraphics g, ResourceLocation id, float x1, float y1, float x2, float y2, float u1, float v1, float u2, float v2) {
		// Batched GUI drawing is flushed first so the surface is drawn on top of the background
		// drawn earlier in drawCanvas.
		g.flush();
		Matrix4f pose = g.pose().last().pose();
		RenderSystem.setShader(GameRenderer::getPositionTexShader);
		RenderSystem.setShaderTexture(0, id);
		// Vertices run top-left, bottom-left, bottom-right, top-right, each carrying the matching
		// texture corner.
		BufferBuilder buffer = Tesselator.getInstance()
				.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
		buffer.addVertex(pose, x1, y1, 0).setUv(u1, v1);
		buffer.addVertex(pose, x1, y2, 0).setUv(u1, v2);
		buffer.addVertex(pose, x2, y2, 0).setUv(u2, v2);
		buffer.addVertex(pose, x2, y1, 0).setUv(u2, v1);
		BufferUploader.drawWithShader(buffer.buildOrThrow());
	}

	private void uploadTexture() {
		// Created at the current surface size on first use after make; filtering is turned off so
		// zoomed pixels stay sharp.
		if (texture == null) {
			texture = new DynamicTexture(new NativeImage(canvas.width, canvas.height, false));
			texture.setFilter(false, false);
			textureId = ResourceLocation.fromNamespaceAndPath("irochionline", "paint/editing");
			Minecraft.getInstance().getTextureManager().register(textureId, texture);
		}
		// takeChanged returns a rectangle as {x, y, width, height}, or null when nothing has
		// changed since the last frame; only that rectangle is converted and uploaded.
		int[] dirty = canvas.takeChanged();
		if (dirty == null) return;
		NativeImage image = texture.getPixels();
		// Each palette byte is turned into ARGB by Paints and then into the image's ABGR layout.
		for (int y = dirty[1]; y < dirty[1] + dirty[3]; y++) {
			for (int x = dirty[0]; x < dirty[0] + dirty[2]; x++) {
				image.setPixelRGBA(x, y, PictureTextures.abgr(Paints.argb(canvas.pixels[y * canvas.width + x])));
			}
		}
		// The texture is bound first so that the partial upload goes into it.
		texture.bind();
		image.upload(0, dirty[0], dirty[1], dirty[0], dirty[1], dirty[2], dirty[3], false, false);
	}

	/**
	 * Called both when the surface is recreated and when the screen is removed.
	 */
	private void releaseTexture() {
		if (textureId != null) Minecraft.getInstance().getTextureManager().release(textureId);
		textureId = null;
		texture = null;
	}

	/**
	 * The server is told the session has closed on every close path, including Escape, leaving
	 * after saving, and finishing.
	 */
	@Override
	public void removed() {
		super.removed();
		/* 어떻게 닫히든 서버에 닫힘을 알린다. */
		PacketDistributor.sendToServer(new PaintNet.Close(open.session()));
		releaseTexture();
	}

	@Override
	public void onClose() {
		// PaintClient is told only when this screen is still the current one.
		if (minecraft != null && minecraft.screen == this) {
			PaintClient.closed(this);
		}
		super.onClose();
	}
}
