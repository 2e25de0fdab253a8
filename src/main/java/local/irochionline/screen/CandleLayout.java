/*
 * Turns an In bundle of packed bar data, widget bounds and pointer state into a ready-to-draw
 * chart. All the work happens in the private constructor, reached through of(In). It fills the
 * public ops list with rectangles, rounded boxes, segments, area fills and texts, and fills the
 * bars, ticks and marks lists and the public geometry fields. The pass runs in a fixed order:
 * header and legend sizing, plot bounds and bar pitch, price range and row mapping, tick-step
 * search, tag placement with collision hiding, time marks, then drawing ops. row and price depend
 * on low, high, rowLow and usable set during that pass, and every text width goes through the
 * supplied Measure.
 */
package local.irochionline.screen;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class CandleLayout {
	/**
	 * Colors are packed ARGB ints; drawing code below builds translucent variants by replacing the
	 * top byte and keeping the low 24 bits of a tone.
	 */
	public static final int RISE=0xFFF87171, FALL=0xFF60A5FA, FLAT=0xFFC9BFB0, INK=0xFFF8F5EF, MUTED=0xA6EEE4D9;
	private static final int GRID=0x12FFFFFF, GRID_MINOR=0x0AFFFFFF, GRID_DAY=0x24FFFFFF, CROSS=0x80FFFFFF, GRID_DAY_FAINT=0x18FFFFFF;
	private static final int EXTENDED=0x12000000, TAG_DARK=0xF22B2621, TAG_INK=0xFF1F1612;
	private static final int DATE_INK=0xE6F8F5EF;
	private static final int PREV_LINE=0x70EEE4D9, PREV_TAG=0x33EEE4D9;
	/**
	 * Upper clamp for every non-time series value and for in.prev and in.last, so prices handled
	 * below stay within 0..LIMIT.
	 */
	private static final long LIMIT=1_000_000_000_000_000L;

	/** 텍스트 폭 측정 */
	public interface Measure { float width(String s, float size, boolean bold); }

	/** 그리기 명령 */
	public sealed interface Op permits Rect, Round, Seg, Fill, Text {}
	public record Rect(int x, int y, int w, int h, int color) implements Op {}
	public record Round(int x, int y, int w, int h, float r, int color) implements Op {}
	public record Seg(int x1, int y1, int x2, int y2, int thick, int color) implements Op {}
	/** 두 점 아래를 bottom까지 채우는 영역면 */
	public record Fill(int x1, int y1, int x2, int y2, int bottom, int color) implements Op {}
	/**
	 * align is 0 for left, 1 for centered and 2 for right: left() shifts x back by width*align/2,
	 * so a centered label 40 wide at x=100 spans 80..120; y is the top edge and width is measured
	 * once at creation.
	 */
	public record Text(String kind, String text, float x, float y, float size, int color,
			boolean bold, int align, float width) implements Op {
		public float left() { return x - width * align / 2f; }
		public float right() { return left() + width; }
		public float bottom() { return y + size; }
	}

	/**
	 * center is the wick's pixel column; wick and body are null in line mode, where only position
	 * and tone are recorded.
	 */
	public record Bar(int index, int center, Rect wick, Rect body, int color) {}
	/**
	 * value is a price or, on a percent axis, hundredths of a percent relative to base; shown is
	 * false when the label would collide with the live, crosshair or previous-close tag, while its
	 * grid line is still drawn.
	 */
	public record Tick(long value, int row, String label, boolean shown) {}
	/** strong: 날짜 경계 여부 */
	public record Mark(int bar, int center, int line, String label, boolean strong, boolean shown) {}

	public record Frame(int x, int y, int w, int h, float unit,
			float ax, float ay, float bx, float by) {
		/**
		 * With zoneSize, x and y place fraction (ax, ay) of a cols by rows grid shifted by (oU,
		 * oV) and scaled by u, and the stored ax..by invert that mapping so left(x) gives back the
		 * original ax; otherwise the frame sits at 0,0, is about bx*unit by by*unit pixels, and
		 * left(0)..left(w) spans ax..ax+bx.
		 */
		public static Frame of(float cols, float rows, float oU, float oV, float u,
				float ax, float ay, float bx, float by, boolean zoneSize, float fit) {
			if(zoneSize)
				return new Frame(Math.round((cols*ax+oU)*u), Math.round((rows*ay+oV)*u),
						Math.max(1, Math.round(cols*u*bx)), Math.max(1, Math.round(rows*u*by)),
						cols*u, -oU/cols, -oV/rows, 1f/(cols*u), 1f/(rows*u));
			float unit=cols*u/Math.max(0.05f, fit);
			int w=Math.max(1, Math.round(bx*unit)), h=Math.max(1, Math.round(by*unit));
			return new Frame(0, 0, w, h, unit, ax, ay, bx/w, by/h);
		}
		public float left(float u) { return ax+u*bx; }
		public float top(float v) { return ay+v*by; }
	}

	/**
	 * Ops are appended in drawing order; bars, ticks and marks expose the same layout decisions as
	 * data.
	 */
	public final List<Op> ops=new ArrayList<>();
	public final List<Bar> bars=new ArrayList<>();
	public final List<Tick> ticks=new ArrayList<>();
	public final List<Mark> marks=new ArrayList<>();
	/**
	 * Plot edges are pixel coordinates with plotR and plotB exclusive (the baseline is drawn on
	 * row plotB); for a non-empty series first is the series index of the leftmost visible bar and
	 * count the visible bars, which end at the last bar.
	 */
	public int plotL, plotT, plotR, plotB, gutter, pitch, body, first, count;
	/**
	 * hover indexes the visible bars, not the series, and is -1 when no bar is picked; crossX and
	 * crossY stay -1 unless the pointer is inside the plot.
	 */
	public int hover=-1, crossX=-1, crossY=-1;
	/**
	 * step is the tick spacing in axis units, hundredths of a percent when percentAxis is set;
	 * base is the open of the first visible bar, and tight means step was refined below the first
	 * choice.
	 */
	public long crossPrice, step, low, high, base;
	public boolean percentAxis, tight;
	public int dayEvery=1;
	public float textTitle, textLegend, textAxis;
	/** 제목과 범례가 한 줄이면 1, 아니면 2 */
	public int headerRows;

	public static final class In {
		/**
		 * Five longs per bar: epoch milliseconds, open, high, low, close; a trailing partial group
		 * is ignored.
		 */
		public long[] series=new long[0];
		public String interval="5m", session="", title="", empty="";
		public int cols;
		public boolean line, percent;
		/** 전일 종가 >0이면 점선 기준선 */
		public long prev, last;
		/** null이면 시스템 시간대 */
		public ZoneId zone=ZoneId.systemDefault();
		public int x, y, w, h;
		/**
		 * Scale for fonts and paddings; the constructor floors it at 0.05.
		 */
		public float unit=1f;
		public boolean hover;
		public double mouseX, mouseY;
		public Measure measure;
	}

	/**
	 * The whole layout is computed during construction; nothing recomputes afterwards.
	 */
	public static CandleLayout of(In in) { return new CandleLayout(in); }

	private final In in;
	private final Measure tm;
	private final long[] s;
	private final int n;
	/**
	 * rowLow is the row of low and usable the row distance from low to high; row() and price()
	 * read both.
	 */
	private int rowLow, usable=1;

	private CandleLayout(In in) {
		this.in=in;
		tm=in.measure;
		// Values outside 0..LIMIT are clamped first, and n counts only whole five-value groups.
		s=sane(in.series);
		n=s.length/5;
		long prev=Math.max(0, Math.min(LIMIT, in.prev));
		float u=Math.max(0.05f, in.unit);
		// Each size is the scaled base or a fixed minimum, whichever is larger; unit 0.5 gives a
		// title of max(9, 11.5) = 11.5.
		textTitle=Math.max(18f*u, 11.5f);
		textLegend=Math.max(13f*u, 9.5f);
		textAxis=Math.max(12f*u, 9f);
		float fT=textAxis, fL=textLegend;
		int x=in.x, y=in.y, right=in.x+in.w, bottom=in.y+in.h;
		// Spacings take the larger of a unit-scaled constant and a fraction of the axis font, so
		// they grow with text even at small unit.
		int padX=Math.max(px(16f*u), px(0.9f*fT));
		int padY=Math.max(px(13f*u), px(0.75f*fT));
		int gap=Math.max(px(11f*u), px(0.6f*fT));
		int tickGap=Math.max(px(7f*u), px(0.45f*fT));
		int margin=Math.max(px(11f*u), px(0.7f*fT));
		float headerW=Math.max(0, in.w-2*padX);
		String title=fit(in.title, headerW, textTitle, true);
		float titleW=tm.width(title, textTitle, true);
		// With no whole bar only the title and the centered empty message are emitted; geometry
		// fields keep their defaults and bars, ticks and marks stay empty.
		if(n==0) {
			text("title", title, x+padX, y+padY, textTitle, INK, true, 0);
			float size=Math.max(16f*u, 10.5f);
			text("empty", fit(in.empty, headerW, size, false), x+in.w/2f,
					y+(in.h-size)/2f, size, MUTED, false, 1);
			return;
		}
		// These extremes cover the whole series, not the visible window, and include opens and
		// closes; they only size the price column and legend.
		long hiAll=1, loAll=Long.MAX_VALUE;
		for(int i=0; i<n; i++) {
			hiAll=Math.max(hiAll, Math.max(s[i*5+2], Math.max(s[i*5+1], s[i*5+4])));
			loAll=Math.min(loAll, Math.min(s[i*5+3], Math.min(s[i*5+1], s[i*5+4])));
		}
		// Digit count of the whole-percent range, e.g. low 100 and high 250 give 150, so three
		// digits; it sizes the widest possible percent label.
		int pctDigits=loAll>0?Long.toString((long)((hiAll-loAll)*100.0/loAll)).length():1;
		char boldDigit=widestDigit(true), plainDigit=widestDigit(false);
		String maxLabel=group(hiAll);
		String maxPct="+"+"0".repeat(Math.max(2, pctDigits))+".00%";
		// Measuring copies with every digit replaced by the widest digit, in both weights, makes
		// the column fit any label of the same length.
		float priceW=Math.max(Math.max(tm.width(wide(maxLabel, boldDigit), fT, true),
				tm.width(wide(maxLabel, plainDigit), fT, false)),
				tm.width(wide(maxPct, boldDigit), fT, true));
		int padTick=Math.max(3, px(0.42f*fT));
		int padLabel=Math.max(3, px(0.4f*fT));
		int gapAxis=Math.max(2, px(5f*u));
		int columnW=2*padTick+(int)Math.ceil(priceW);
		gutter=padLabel+columnW+gapAxis;
		plotL=x+padX;
		plotR=Math.max(plotL+1, right-gutter);
		int columnL=plotR+padLabel, columnR=columnL+columnW;
		float tickRight=columnR-padTick, stampGuide=columnL+columnW/2f;
		String legendPrice=wide(maxLabel, boldDigit);
		String legendChange=wide("+"+group(Math.max(1, hiAll-loAll))+" ("+
				"+"+"0".repeat(Math.max(2, pctDigits))+".00%)", boldDigit);
		int keys=4;
		// Legend placement falls back in steps: same row as the title; else its own row if it
		// fits; else pivot, moving the change text onto the title row; else shrink the font (not
		// below 7.5); else drop the change text, then keep only the close key or no key.
		boolean inline=titleW+px(1.2f*fL)+legendWidth(fL, legendPrice, legendChange, keys)<=headerW;
		boolean shortChange=true, pivot=false;
		if(!inline&&legendWidth(fL, legendPrice, legendChange, keys)>headerW) {
			if(legendWidth(fL, legendPrice, "", keys)<=headerW&&
					titleW+px(1.2f*fL)+tm.width(legendChange, fL, true)<=headerW)
				pivot=true;
			else {
				// Proportional shrink: font 13 with a legend 520 wide into 400 gives 10; rounded
				// paddings can still overflow, which the next check catches.
				fL=Math.max(7.5f, fL*headerW/legendWidth(fL, legendPrice, legendChange, keys));
				if(legendWidth(fL, legendPrice, legendChange, keys)>headerW) {
					shortChange=false;
					if(legendWidth(fL, legendPrice, "", keys)>headerW)
						keys=legendWidth(fL, legendPrice, "", 1)<=headerW?1:0;
				}
			}
		}
		textLegend=fL;
		int legendH=(int)Math.ceil(fL);
		headerRows=inline?1:2;
		plotT=y+padY+(inline?Math.max((int)Math.ceil(textTitle), legendH)
				:(int)Math.ceil(textTitle)+Math.max(2, px(5f*u))+legendH)+gap;
		plotB=Math.max(plotT+4, bottom-margin-(int)Math.ceil(fT)-tickGap);
		int drawW=plotR-plotL, drawH=plotB-plotT;

		// Number of bar slots the plot is divided into, which sets the pitch regardless of how
		// many bars exist.
		int horizon=in.cols>0?in.cols:switch(in.interval==null?"":in.interval) {
			case "5m" -> 78; case "15m" -> 64; case "30m" -> 56; case "1h", "4h", "1w" -> 52; default -> 60;
		};
		// Pitch stays between 4 and max(6, 20*unit) and otherwise is the plot width over horizon
		// plus 1.5 slots; 800 px and horizon 78 give floor(800/79.5) = 10.
		int barPitch=Math.max(4, Math.min(Math.max(6, px(20f*u)), (int)Math.floor(drawW/(horizon+1.5))));
		// The body is forced odd so the 1-pixel wick sits at its exact middle: pitch 10 gives 8,
		// lowered to 7, with inset 1 and the wick at offset 1+3 = 4.
		int barBody=barPitch-Math.max(1, barPitch/4);
		if(barBody%2==0) barBody--;
		barBody=Math.max(1, barBody);
		pitch=barPitch;
		body=barBody;
		int sidePad=barPitch+barPitch/2;
		int bodyInset=(barPitch-barBody)/2;
		// Bars are right-aligned after a padding of 1.5 slots, so the newest sits next to the
		// price column; count is at least 1, e.g. (800-15)/10 = 78.
		count=Math.max(1, Math.min(n, (drawW-sidePad)/barPitch));
		first=n-count;
		int startX=plotR-sidePad-count*barPitch;
		int[] center=new int[count];
		for(int i=0; i<count; i++) center[i]=startX+i*barPitch+bodyInset+(barBody-1)/2;
		// The vertical range covers only visible bars (closes in line mode, full high and low
		// otherwise) plus the live price, so the live line is inside it.
		long geomLow=Long.MAX_VALUE, geomHigh=Long.MIN_VALUE;
		for(int i=first; i<n; i++) {
			long o=s[i*5+1], c=s[i*5+4];
			if(in.line) {
				geomLow=Math.min(geomLow, c);
				geomHigh=Math.max(geomHigh, c);
			} else {
				geomLow=Math.min(geomLow, Math.min(s[i*5+3], Math.min(o, c)));
				geomHigh=Math.max(geomHigh, Math.max(s[i*5+2], Math.max(o, c)));
			}
		}
		long lastClose=s[(n-1)*5+4];
		long live=in.last>0?Math.min(LIMIT, in.last):lastClose;
		geomLow=Math.min(geomLow, live);
		geomHigh=Math.max(geomHigh, live);
		// A flat range is widened by 0.2% of the price, at least 1, so high-low is positive;
		// 50,000 becomes 49,900..50,100.
		if(geomHigh<=geomLow) {
			long pad=Math.max(1, Math.round(Math.abs(geomHigh)*0.002));
			geomLow-=pad;
			geomHigh+=pad;
		}
		low=geomLow;
		high=geomHigh;
		base=s[first*5+1];
		// A percent axis needs a positive base; otherwise prices are shown even when percent was
		// requested.
		percentAxis=in.percent&&base>0;
		// rail keeps low and high off the plot edges by up to 8% of its height, capped so both
		// rails fit.
		int rail=Math.max(1, Math.min(px(drawH*0.08f), (drawH-2)/2));
		rowLow=plotB-1-rail;
		usable=Math.max(1, rowLow-(plotT+rail));
		int liveRow=row(live);
		// |1 makes the tag height odd so a tag centered on a row has equal halves; priceTop and
		// priceBottom let tags overhang into the header gap and tick gap by at most half a tag.
		int labelH=px(fT*1.55f)|1;
		int priceTop=plotT-Math.min((labelH-1)/2, gap-1);
		int priceBottom=plotB+Math.min(tickGap-1, (labelH-1)/2);
		int liveTop=clamp(liveRow-(labelH-1)/2, priceTop, priceBottom-labelH);
		// On a percent axis one unit is a hundredth of a percent of base and zero sits at base:
		// with base 50,000 a tick value of 100 lies at 50,500.
		double unitPrice=percentAxis?base/10_000.0:1.0, offset=percentAxis?base:0.0;
		double priceSpan=((double)(high-low))/usable;
		List<long[]> tickList=new ArrayList<>(), denseTicks=new ArrayList<>();
		// The first step aims at about 2.6 axis text heights per tick: font 12 gives 32 rows, at 5
		// per row that is 160, rounded up to 200.
		step=niceStep(Math.ceil(fT*2.6f)*priceSpan/unitPrice);
		long coarseStep=step;
		int[] coarseInfo=tickRows(step, unitPrice, offset, fT, liveTop-1, liveTop+labelH+1, tickList);
		int coarseRows=coarseInfo[0], coarseRun=tickList.size();
		long finer=finerStep(coarseStep);
		long largerStep=coarseStep;
		// Refinement runs only while fewer than two labels clear the live tag and a finer step
		// still spans one text height; a step is taken if its labels stay 1.5 heights apart and it
		// shows more of them, or as many with more ticks when the current run has under two.
		while(coarseRows<2&&finer<largerStep&&finer*unitPrice/priceSpan>=fT) {
			int[] info=tickRows(finer, unitPrice, offset, fT, liveTop-1, liveTop+labelH+1,
					denseTicks);
			if(info[1]>=fT*1.5f&&(info[0]>coarseRows||(info[0]==coarseRows&&coarseRun<2&&
					denseTicks.size()>coarseRun))) {
				step=finer;
				coarseRows=info[0];
				coarseRun=denseTicks.size();
			}
			largerStep=finer;
			finer=finerStep(finer);
		}
		// Each trial overwrote denseTicks, so the chosen step's ticks are rebuilt into tickList.
		if(step!=coarseStep) tickRows(step, unitPrice, offset, fT, liveTop-1, liveTop+labelH+1, tickList);
		tight=step<coarseStep;

		int stampTone=FLAT, lineColor=FLAT;
		for(int i=0; i<count; i++) {
			int idx=first+i;
			long o=s[idx*5+1], c=s[idx*5+4];
			long bodyHigh=Math.max(s[idx*5+2], Math.max(o, c));
			long bodyLow=Math.min(s[idx*5+3], Math.min(o, c));
			stampTone=tone(idx);
			if(in.line) { bars.add(new Bar(idx, center[i], null, null, stampTone)); continue; }
			// The wick spans the extremes of high, low, open and close, so it covers the body; the
			// body is at least 1 pixel tall when open equals close.
			int oy=row(o), cy=row(c), hi=row(bodyHigh), lo=row(bodyLow);
			bars.add(new Bar(idx, center[i], new Rect(center[i], hi, 1, lo-hi+1, stampTone),
					new Rect(startX+i*barPitch+bodyInset, Math.min(oy, cy), barBody, Math.abs(oy-cy)+1, stampTone),
					stampTone));
		}
		// lo is the last bar's open; after the loop stampTone holds the last bar's tone, and a
		// live price outside that bar's range overrides it.
		long lo=s[(n-1)*5+1];
		if(live>Math.max(s[(n-1)*5+2], Math.max(lo, lastClose))) stampTone=RISE;
		else if(live<Math.min(s[(n-1)*5+3], Math.min(lo, lastClose))) stampTone=FALL;
		if(in.line) {
			// In line mode the color compares live with the previous close, or with base when prev
			// is not positive.
			long reference=prev>0 ? prev : base;
			stampTone=live>reference?RISE:live<reference?FALL:FLAT;
			lineColor=stampTone;
		}
		boolean hoverInside=in.hover&&in.mouseX>=plotL&&in.mouseX<plotR&&in.mouseY>=plotT&&in.mouseY<plotB;
		if(hoverInside) {
			// Floor division keeps positions left of startX negative: with startX 100 and pitch
			// 10, x 95 gives -1 and picks bar 0, x 85 gives -2 and no bar; the right padding snaps
			// to the last bar.
			int rawHover=Math.floorDiv((int)Math.floor(in.mouseX)-startX, barPitch);
			hover=rawHover<-1?-1:Math.max(0, Math.min(count-1, rawHover));
			if(hover>=0) crossX=center[hover];
			crossY=Math.max(plotT, Math.min(plotB-1, (int)Math.floor(in.mouseY)));
			crossPrice=Math.round(price(crossY));
		}
		boolean hovered=hover>=0;
		float subW=Math.max(fT*0.88f, 8f);
		// A percent crosshair tag holds two lines, the percent and the price in a smaller font.
		int crossH=percentAxis?px(fT*1.5f+subW*1.15f)|1:labelH;
		int crossTop=hoverInside?clamp(crossY-(crossH-1)/2, priceTop, priceBottom-crossH):Integer.MIN_VALUE;
		int[] interval=interval(in.interval);
		int kind=interval[0], minutes=interval[1];
		// An unknown interval is inferred from the average timestamp spacing: under 20 hours is
		// intraday with that many minutes, under 6 days daily, under 25 days weekly, else monthly;
		// a single bar assumes 5 minutes.
		if(kind<0) {
			long span=n>1?(s[(n-1)*5]-s[0])/(n-1):300_000;
			if(span<20*3_600_000L) { kind=0; minutes=(int)Math.max(1, span/60_000); }
			else kind=span<6*86_400_000L?1:span<25*86_400_000L?2:3;
		}
		boolean showPrev=prev>0&&kind==0&&prev>=price(plotB-1)&&prev<=price(plotT);
		int prevRow=showPrev?row(prev):0;
		int prevTop=clamp(prevRow-(labelH-1)/2, priceTop, priceBottom-labelH);
		// The long label is used only if it fits the column with a pixel each side.
		String prevLabel=tm.width("전일 종가", subW, false)<=columnW-2?"전일 종가":"전일";
		showPrev=showPrev&&!overlap(prevTop, prevTop+labelH, liveTop, liveTop+labelH)
				&&(!hoverInside||!overlap(prevTop, prevTop+labelH, crossTop, crossTop+crossH));
		if(showPrev) {
			// Even clear of the other tags, the previous-close tag is dropped if, among tick
			// labels the live tag leaves, it would hide some and leave fewer than two.
			int free=0, checked=0;
			for(long[] item:tickList) {
				float tickTop=item[1]+0.5f-textAxis/2f, tickBottom=tickTop+textAxis;
				if(overlap(tickTop, tickBottom, liveTop-1, liveTop+labelH+1)) continue;
				checked++;
				if(!overlap(tickTop, tickBottom, prevTop-1, prevTop+labelH+1)) free++;
			}
			if(free<2&&free<checked) showPrev=false;
		}
		for(long[] item:tickList) {
			float tickTop=item[1]+0.5f-textAxis/2f, tickBottom=tickTop+textAxis;
			boolean hidden=overlap(tickTop, tickBottom, liveTop-1, liveTop+labelH+1)||
					(hoverInside&&overlap(tickTop, tickBottom, crossTop-1, crossTop+crossH+1))||
					(showPrev&&overlap(tickTop, tickBottom, prevTop-1, prevTop+labelH+1));
			ticks.add(new Tick(item[0], (int)item[1], percentAxis?percent(item[0]):group(item[0]),
					!hidden));
		}
		int timeY=plotB+tickGap;
		String timeText="";
		float timeCenter=0;
		int timeLeft=0, timeTop=0, timeW=0;
		// Times are shown in zone, while boundary dates use the session zone when it parses, the
		// display zone for intraday, or UTC for longer bars, so a bar stamped at UTC midnight
		// keeps that date in any display zone.
		ZoneId zone=in.zone==null?ZoneId.systemDefault():in.zone;
		ZoneId anchor=zoneOrNull(in.session);
		ZoneId minuteZone=anchor!=null?anchor:kind==0?zone:ZoneOffset.UTC;
		// The arrays start one bar before the window so the first visible bar can be compared with
		// its predecessor; series index i maps to slot i-startTime.
		int startTime=Math.max(0, first-1);
		java.time.ZonedDateTime[] times=new java.time.ZonedDateTime[n-startTime];
		java.time.LocalDate[] dates=new java.time.LocalDate[n-startTime];
		for(int i=startTime; i<n; i++) {
			java.time.Instant at=java.time.Instant.ofEpochMilli(s[i*5]);
			times[i-startTime]=at.atZone(zone);
			dates[i-startTime]=minuteZone==zone?times[i-startTime].toLocalDate():
					at.atZone(minuteZone).toLocalDate();
		}
		if(hovered) {
			int i=first+hover-startTime;
			java.time.ZonedDateTime when=times[i];
			java.time.LocalDate day=dates[i];
			timeText=switch(kind) {
				case 0 -> when.getMonthValue()+"/"+when.getDayOfMonth()+" "+two(when.getHour())+
						":"+two(when.getMinute());
				case 1 -> day.getYear()+"."+two(day.getMonthValue())+"."+two(day.getDayOfMonth())+
						" ("+WEEKDAY[day.getDayOfWeek().getValue()-1]+")";
				case 2 -> day.getYear()+"."+two(day.getMonthValue())+"."+two(day.getDayOfMonth())+" 주";
				default -> day.getYear()+"."+two(day.getMonthValue());
			};
			timeW=(int)Math.ceil(tm.width(timeText, textAxis, true))+2*padTick;
			// The time stamp is centered on the crosshair and clamped between just left of the
			// plot and just inside the price column.
			timeLeft=clamp(crossX-(timeW-1)/2, plotL-padTick, plotR+padLabel-2-timeW);
			timeTop=Math.max(plotB+1, px(timeY+fT/2f-labelH/2f));
		}
		float ruleGap=fT*0.9f;
		List<Cand> raw=timeMarks(kind, minutes, anchor!=null, startTime, times, dates,
				textAxis, ruleGap);
		// Highest rank first and, within a rank, rightmost first, so coarser and newer labels
		// claim space before others.
		raw.sort((a, b)->a.rank!=b.rank?b.rank-a.rank:b.j-a.j);
		List<float[]> kept=new ArrayList<>(), spaced=new ArrayList<>();
		List<Mark> chosen=new ArrayList<>();
		Set<Integer> quiet=new HashSet<>();
		Set<String> weak=new HashSet<>();
		// Intraday day labels were already thinned among themselves; their bold extents are
		// collected to test hour labels against.
		for(Cand item:raw) if(item.spaced&&item.label) {
			float w=tm.width(item.text, textAxis, true), at=center[item.j]+0.5f-w/2f;
			spaced.add(new float[]{at, at+w});
		}
		for(Cand item:raw) {
			if(item.rank!=1) continue;
			float w=tm.width(item.text, textAxis, false), at=center[item.j]+0.5f-w/2f, end=at+w;
			for(float[] used:spaced) if(at<used[1]+ruleGap&&end>used[0]-ruleGap) {
				// Suppression is recorded by label text, so every hour candidate with that text is
				// skipped.
				weak.add(item.text);
				break;
			}
		}
		for(Cand item:raw) {
			float w=tm.width(item.text, textAxis, item.strong), at=center[item.j]+0.5f-w/2f, end=at+w;
			// A label must lie 2 px inside the widget; unthinned labels must also keep ruleGap
			// from every label kept so far.
			boolean ok=item.label&&at>=x+2&&end<=right-2&&(item.rank!=1||!weak.contains(item.text));
			if(ok&&!item.spaced) for(float[] used:kept) if(at<used[1]+ruleGap&&end>used[0]-ruleGap) {
				ok=false;
				break;
			}
			if(ok) kept.add(new float[]{at, end});
			// Strong lines sit in the gap before the body: with pitch 10, body 7 and inset 1 that
			// is startX+10j-1, between the previous body ending at startX+10j-3 and this one
			// starting at startX+10j+1, clamped to plotL.
			int line=item.strong ? Math.max(plotL, startX+item.j*barPitch-(barPitch-barBody-bodyInset)+(barPitch-barBody-1)/2)
					: center[item.j];
			boolean clear=!hovered||at>=timeLeft+timeW+2||end<=timeLeft-2;
			// Boundaries marked always keep their grid line with shown false when the label is
			// rejected; unlabelled intraday day boundaries go into quiet and get a fainter line.
			if(ok||item.always) chosen.add(new Mark(item.j, center[item.j], line, item.text, item.strong, ok&&clear));
			if(!item.label) quiet.add(item.j);
		}
		// When no label survived, the last bar gets a plain label so the time axis is never blank.
		if(kept.isEmpty()) {
			int last=count-1;
			java.time.ZonedDateTime when=times[first+last-startTime];
			java.time.LocalDate day=dates[first+last-startTime];
			String label=kind==0?two(when.getHour())+":"+two(when.getMinute()):kind==3?
					day.getMonthValue()+"월":day.getMonthValue()+"/"+day.getDayOfMonth();
			float w=tm.width(label, textAxis, false), at=center[last]+0.5f-w/2f;
			chosen.add(new Mark(last, center[last], center[last], label, false,
					!hovered||at>=timeLeft+timeW+2||at+w<=timeLeft-2));
		}
		chosen.sort((a, b)->a.bar-b.bar);
		marks.addAll(chosen);

		// With a session zone on intraday bars, each run of bars starting before 09:30 or at or
		// after 16:00 there becomes one shaded rectangle; looping to count closes a run that
		// reaches the last bar.
		if(anchor!=null&&kind==0) {
			int runStart=-1;
			for(int i=0; i<=count; i++) {
				boolean closed=false;
				if(i<count) {
					int minute=java.time.Instant.ofEpochMilli(s[(first+i)*5]).atZone(anchor)
							.toLocalTime().toSecondOfDay()/60;
					closed=minute<9*60+30||minute>=16*60;
				}
				if(closed&&runStart<0) runStart=i;
				else if(!closed&&runStart>=0) {
					rect(startX+runStart*barPitch, plotT, (i-runStart)*barPitch, drawH, EXTENDED);
					runStart=-1;
				}
			}
		}
		for(Tick item:ticks) rect(plotL, item.row, drawW, 1, GRID);
		for(Mark item:marks) rect(item.line, plotT, 1, drawH, item.strong
				? (quiet.contains(item.bar) ? GRID_DAY_FAINT : GRID_DAY) : GRID_MINOR);
		rect(plotL, plotB, drawW, 1, GRID);
		// dw is the dash length: the previous-close line leaves gaps three dashes long, the live
		// line gaps one dash long; dg is the end-dot radius.
		int dw=Math.max(1, px(2.2f*u)), dg=Math.max(2, px(3.2f*u));
		if(showPrev) dotted(plotL, plotR, prevRow, dw, dw*3, PREV_LINE);
		if(in.line) {
			/* 종가선과 옅은 영역면 */
			int fillBase=(0x24<<24)|(lineColor&0xFFFFFF);
			// All area fills are appended before the segments and points; the +1 offsets make each
			// 2x2 point cover center..center+1.
			int px_=0, py_=0;
			for(int i=0; i<count; i++) {
				int cx=center[i]+1, cy=row(s[(first+i)*5+4])+1;
				if(i>0) ops.add(new Fill(px_, py_, cx, cy, plotB, fillBase));
				px_=cx; py_=cy;
			}
			px_=0; py_=0;
			for(int i=0; i<count; i++) {
				int cx=center[i]+1, cy=row(s[(first+i)*5+4])+1;
				if(i>0) ops.add(new Seg(px_, py_, cx, cy, 2, lineColor));
				rect(cx-1, cy-1, 2, 2, lineColor);
				px_=cx; py_=cy;
			}
			/* 끝점은 반투명 테두리를 두른 원으로 표시한다 */
			ops.add(new Round(px_-dg-2, py_-dg-2, 2*dg+4, 2*dg+4, dg+2, (0x40<<24)|(lineColor&0xFFFFFF)));
			ops.add(new Round(px_-dg, py_-dg, 2*dg, 2*dg, dg, lineColor));
		} else {
			for(Bar bar:bars) { ops.add(bar.wick); ops.add(bar.body); }
		}
		// 현재가 점선
		dotted(plotL, plotR, liveRow, dw, dw, (0xB0<<24)|(stampTone&0xFFFFFF));
		if(hoverInside) {
			if(hovered) rect(crossX, plotT, 1, drawH, CROSS);
			rect(plotL, crossY, drawW, 1, CROSS);
			// The hovered point gets a dark ring with the line-colored dot inside it.
			if(in.line&&hovered) {
				int hx=center[hover]+1, hy=row(s[(first+hover)*5+4])+1;
				ops.add(new Round(hx-dg-1, hy-dg-1, 2*dg+2, 2*dg+2, dg+1, TAG_DARK));
				ops.add(new Round(hx-dg+1, hy-dg+1, 2*dg-2, 2*dg-2, dg-1, lineColor));
			}
		}

		for(Tick item:ticks) if(item.shown) text("tick", item.label, tickRight, item.row+0.5f-textAxis/2f, textAxis, MUTED, false, 2);
		for(Mark item:chosen) if(item.shown)
			text("time", item.label, item.center+0.5f, timeY, textAxis, item.strong?DATE_INK:MUTED, item.strong, 1);
		if(showPrev) {
			ops.add(new Round(columnL, prevTop, columnW, labelH, Math.max(2, 4f*u), PREV_TAG));
			text("prev", prevLabel, stampGuide, prevTop+(labelH-subW)/2f, subW, MUTED, false, 1);
		}
		ops.add(new Round(columnL, liveTop, columnW, labelH, Math.max(2, 4f*u), stampTone));
		// The live tag shows the change from base in percent mode: base 50,000 and live 50,500
		// give 100 hundredths, "+1.00%".
		text("last", percentAxis?percent(Math.round((live-base)*10_000.0/base)):group(live),
				stampGuide, liveTop+(labelH-textAxis)/2f, textAxis, TAG_INK, true, 1);
		if(hoverInside) {
			ops.add(new Round(columnL, crossTop, columnW, crossH, Math.max(2, 4f*u), TAG_DARK));
			if(percentAxis) {
				float inset=(crossH-textAxis-subW*1.05f)/2f;
				text("cross", percent(Math.round((crossPrice-base)*10_000.0/base)), stampGuide,
						crossTop+inset, textAxis, INK, true, 1);
				text("cross", group(crossPrice), stampGuide, crossTop+inset+textAxis+subW*0.05f,
						subW, MUTED, false, 1);
			} else text("cross", group(crossPrice), stampGuide, crossTop+(crossH-textAxis)/2f,
					textAxis, INK, true, 1);
			if(hovered) {
				ops.add(new Round(timeLeft, timeTop, timeW, labelH, Math.max(2, 4f*u), TAG_DARK));
				text("stamp", timeText, timeLeft+timeW/2f, timeTop+(labelH-textAxis)/2f, textAxis,
						INK, true, 1);
			}
		}
		int titleY=y+padY, header=Math.max((int)Math.ceil(textTitle), legendH);
		text("title", title, plotL, inline?titleY+(header-textTitle)/2f:titleY,
				textTitle, INK, true, 0);
		// The legend shows the hovered bar or else the last; change is against the previous close,
		// or the bar's own open for the first bar, and high and low include open and close as the
		// wick does.
		int shown=hover>=0?first+hover:n-1;
		long oShown=s[shown*5+1], cShown=s[shown*5+4];
		long prevClose=shown>0?s[(shown-1)*5+4]:oShown;
		long change=cShown-prevClose;
		long[] value={oShown, Math.max(s[shown*5+2], Math.max(oShown, cShown)),
				Math.min(s[shown*5+3], Math.min(oShown, cShown)), cShown};
		int shownTone=tone(shown);
		String changeText=prevClose>0?" ("+percent(Math.round(change*10_000.0/prevClose))+")":"";
		int changeColor=change>0?RISE:change<0?FALL:FLAT;
		int labelGap=px(0.3f*fL), valueGap=px(0.8f*fL);
		float cursor=inline?plotL+(float)Math.ceil(titleW)+px(1.2f*fL):plotL;
		float legendY=inline?titleY+(header-fL)/2f:titleY+(int)Math.ceil(textTitle)+Math.max(2, px(5f*u));
		// keys 1 shows only the close pair, 0 none; the cursor advances by each measured label and
		// value so the change text follows them.
		for(int i=keys==1?3:0; i<4&&keys>0; i++) {
			float labelW=(float)Math.ceil(text("legend", KEYS[i], cursor, legendY, fL, MUTED, false, 0).width());
			float valueW=(float)Math.ceil(text("legend", group(value[i]), cursor+labelW+labelGap, legendY,
					fL, shownTone, true, 0).width());
			cursor+=labelW+labelGap+valueW+valueGap;
		}
		// In pivot mode the change text is right-aligned on the title row; otherwise it follows
		// the last value.
		if(shortChange&&keys>0)
			text("legend", signed(change)+changeText, pivot?right-padX:cursor, pivot?titleY+
					((int)Math.ceil(textTitle)-fL)/2f
					:legendY, fL, changeColor, true, pivot?2:0);
	}
	/**
	 * rank orders priority (4 year, 3 month, 2 day, 1 time of day); strong draws bold text and a
	 * boundary line, always keeps the line without a label, label allows text, and spaced marks
	 * intraday day boundaries already thinned among themselves.
	 */
	private record Cand(int j, int rank, String text, boolean strong, boolean always, boolean label,
			boolean spaced) {}

	/**
	 * Builds label candidates for the visible bars from the constructor's dates and times, setting
	 * dayEvery in intraday mode; fit is the axis font size.
	 */
	private List<Cand> timeMarks(int kind, int minutes, boolean hasSession, int startTime,
			java.time.ZonedDateTime[] times, java.time.LocalDate[] dates, float fit, float ruleGap) {
		List<Cand> list=new ArrayList<>();
		if(kind==0) {
			List<Integer> day=new ArrayList<>();
			List<String> label=new ArrayList<>();
			for(int i=0; i<count; i++) {
				int idx=first+i;
				if(idx>0&&!dates[idx-startTime].equals(dates[idx-1-startTime])) {
					day.add(i);
					java.time.ZonedDateTime when=times[idx-startTime];
					label.add(when.getMonthValue()+"/"+when.getDayOfMonth());
				}
			}
			// thin is the smallest step, counted back from the newest boundary, at which every
			// pair thin apart is at least half their widths plus ruleGap apart: boundaries 6 bars
			// apart at pitch 10 give 60 px, enough for two 40 px labels and a 10 px gap.
			int thin=1, last=day.size()-1;
			find: while(thin<=last) {
				for(int i=last; i-thin>=0; i-=thin) {
					float w=(tm.width(label.get(i), fit, true)+
							tm.width(label.get(i-thin), fit, true))/2f+ruleGap;
					if((day.get(i)-day.get(i-thin))*pitch<w) { thin++; continue find; }
				}
				break;
			}
			dayEvery=thin;
			for(int i=0; i<=last; i++) list.add(new Cand(day.get(i), 2, label.get(i), true, true,
					(last-i)%thin==0, true));
			// Once day labels had to be thinned, time-of-day labels are left out.
			if(thin>1) return list;
			int every=0;
			// The first interval not shorter than one bar whose pixel span fits "00:00" plus 3.2
			// font sizes: 5-minute bars, pitch 10, a 30 px label and font 12 need 68.4 px, first
			// met at 60 minutes (120 px).
			for(int a:new int[]{5, 15, 30, 60, 120, 180, 240, 360, 720}) {
				if(a>=minutes&&(float)(a*pitch)/minutes>=tm.width("00:00", fit, false)+fit*3.2f) {
					every=a;
					break;
				}
			}
			for(int i=0; i<count&&every>0; i++) {
				int idx=first+i;
				java.time.ZonedDateTime when=times[idx-startTime];
				// Time labels skip bars starting a new day and need zero seconds and a
				// display-zone minute of day divisible by every.
				if((idx<=0||dates[idx-startTime].equals(dates[idx-1-startTime]))&&
						when.getSecond()==0&&(when.getHour()*60+when.getMinute())%every==0)
					list.add(new Cand(i, 1, two(when.getHour())+":"+two(when.getMinute()), false,
							false, true, false));
			}
			return list;
		}
		float need=fit*2.5f;
		// perMonth estimates bars per month; month and year steps are the first whose pixel span
		// fits a label plus 2.5 font sizes, and 0 when none fits.
		double perMonth=kind==1?(hasSession?21.0:30.4):kind==2?4.35:1.0;
		int month=0, year=0, days=0;
		for(int a:new int[]{1, 3, 6}) if(a*perMonth*pitch>=tm.width("00월", fit, true)+need) {
			month=a;
			break;
		}
		double perYear=perMonth*12;
		for(int a:new int[]{1, 2, 5, 10, 20, 50}) if(a*perYear*pitch>=tm.width("0000", fit, true)+need) {
			year=a;
			break;
		}
		// Day labels need daily bars with every month labelled: each day if one pitch fits two
		// digits, else only week changes if a week of bars fits.
		if(kind==1&&month==1) {
			float cell=tm.width("00", fit, false)+need;
			if(pitch>=cell) days=1;
			else if((hasSession?5:7)*pitch>=cell) days=2;
		}
		for(int i=0; i<count; i++) {
			if(first+i==0) continue;
			int idx=first+i;
			java.time.LocalDate d=dates[idx-startTime], p=dates[idx-1-startTime];
			// A year change yields only a year label, when divisible by the step, never a month
			// label; month steps count from January, so step 3 labels months 1, 4, 7 and 10.
			if(d.getYear()!=p.getYear()) {
				if(year>0&&d.getYear()%year==0) list.add(new Cand(i, 4, Integer.toString(d.getYear()), true, true, true, false));
			} else if(d.getMonthValue()!=p.getMonthValue()) {
				if(month>0&&(d.getMonthValue()-1)%month==0)
					list.add(new Cand(i, 3, d.getMonthValue()+"월", true, true, true, false));
			} else if(days==1||(days==2&&week(d)!=week(p)))
				list.add(new Cand(i, 2, Integer.toString(d.getDayOfMonth()), false, false, true, false));
		}
		return list;
	}

	/**
	 * Weeks start on Monday: epoch day 0 is a Thursday, so adding 3 puts each Monday on a multiple
	 * of 7; 1970-01-05 gives 7/7 = 1.
	 */
	private static long week(java.time.LocalDate day) { return Math.floorDiv(day.toEpochDay()+3, 7); }

	/** 간격 문자열 → {종류, 분}. 알 수 없으면 종류 -1 */
	static int[] interval(String interval) {
		// "5m" gives {0,5}, "2H" gives {0,120} after lowercasing, "1mo" gives {3,0}; a count of
		// zero becomes 1, and more than four leading digits counts as unknown.
		String value=interval==null?"":interval.strip().toLowerCase(Locale.ROOT);
		int digits=0;
		while(digits<value.length()&&Character.isDigit(value.charAt(digits))) digits++;
		if(digits==0||digits>4) return new int[]{-1, 0};
		int count=Integer.parseInt(value.substring(0, digits));
		return switch(value.substring(digits)) {
			case "m" -> new int[]{0, Math.max(1, count)};
			case "h" -> new int[]{0, Math.max(1, count)*60};
			case "d" -> new int[]{1, 0};
			case "w" -> new int[]{2, 0};
			case "mo" -> new int[]{3, 0};
			default -> new int[]{-1, 0};
		};
	}

	private static ZoneId zoneOrNull(String name) {
		// Blank names and names ZoneId.of rejects both give null, which turns off session dates
		// and shading.
		if(name==null||name.isBlank()) return null;
		try { return ZoneId.of(name.strip()); }
		catch(RuntimeException e) { return null; }
	}

	/**
	 * Copies the array only when a value needs clamping, so the caller's array is never written;
	 * the timestamp at offset 0 of each group passes through.
	 */
	private static long[] sane(long[] input) {
		if(input==null) return new long[0];
		long[] out=input;
		int bars=(input.length/5)*5;
		for(int i=0; i<bars; i++) if(i%5!=0&&(input[i]<0||input[i]>LIMIT)) {
			if(out==input) out=input.clone();
			out[i]=Math.max(0, Math.min(LIMIT, input[i]));
		}
		return out;
	}
	/** 주어진 간격의 눈금 행을 모으고, 가리지 않는 행 수와 그 행들 사이 최소 간격을 낸다 */
	private int[] tickRows(long step, double scale, double offset, float textSize,
			int avoidTop, int avoidBottom, List<long[]> out) {
		// Works in whole multiples of step within the plot's price range, with an epsilon against
		// rounding, at most 64 ticks; ticks in the avoided band stay in out but are not counted,
		// and the gap stays Integer.MAX_VALUE with fewer than two counted rows.
		out.clear();
		int need=(int)Math.ceil(textSize/2f), line=0, minRows=Integer.MAX_VALUE, previous=Integer.MIN_VALUE;
		long minimum=(long)Math.ceil((price(plotB-1)-offset)/scale/step-1e-9);
		long maximum=(long)Math.floor((price(plotT)-offset)/scale/step+1e-9);
		long safety=0;
		for(long value=minimum; value<=maximum&&out.size()<64&&safety<4096; value++, safety++) {
			long tick=value*step;
			int row=row(offset+tick*scale);
			if(!percentAxis&&tick<0) continue;
			if(row-need<plotT||row+need>plotB-1) continue;
			out.add(new long[]{tick, row});
			if(overlap(row+0.5f-textSize/2f, row+0.5f+textSize/2f, avoidTop, avoidBottom)) continue;
			if(previous!=Integer.MIN_VALUE) minRows=Math.min(minRows, Math.abs(previous-row));
			previous=row;
			line++;
		}
		return new int[]{line, minRows};
	}

	/**
	 * row and price invert each other up to rounding: low 100, high 200, usable 50 and rowLow 300
	 * put 150 at row 275.
	 */
	public int row(double price) { return rowLow-(int)Math.round((price-low)*usable/(high-low)); }
	public double price(int row) { return low+(double)(rowLow-row)*(high-low)/usable; }

	/** target 이상인 1–2–2.5–5 눈금 수열의 최솟값 */
	static long niceStep(double target) {
		// Yields 1, 2, 5, 10, 20, 25, 50, 100, 200, 250, 500 and so on, the 2.5 step starting at
		// 25: 160 gives 200 and 22 gives 25.
		for(long power=1L; power<=100_000_000_000_000_000L; power*=10L) {
			if(power>=target) return power;
			if(2*power>=target) return 2*power;
			if(power>=10&&(power/2)*5>=target) return (power/2)*5;
			if(5*power>=target) return 5*power;
		}
		return 1_000_000_000_000_000_000L;
	}
	/** 같은 수열에서 value 바로 아래 눈금값 */
	static long finerStep(long value) {
		// Largest sequence member strictly below value, or 1: 200 gives 100, 100 gives 50, 25
		// gives 20.
		long result=1L;
		for(long power=1L; power<=value; power*=10L)
			for(long candidate:new long[]{power, 2*power, power>=10?(power/2)*5:0, 5*power})
				if(candidate>0&&candidate<value) result=Math.max(result, candidate);
		return result;
	}

	/**
	 * Tone comes from close versus open; when they are equal it compares with the previous close,
	 * and the first bar is flat.
	 */
	private int tone(int i) {
		long o=s[i*5+1], c=s[i*5+4];
		return c!=o?(c>o?RISE:FALL):(i>0?(c>s[(i-1)*5+4]?RISE:c<s[(i-1)*5+4]?FALL:FLAT):FLAT);
	}

	/**
	 * -1234567 becomes -1,234,567.
	 */
	public static String group(long value) {
		String digits=Long.toString(Math.abs(value));
		StringBuilder out=new StringBuilder(digits.length()+digits.length()/3+1);
		if(value<0) out.append('-');
		for(int i=0; i<digits.length(); i++) {
			if(i>0&&(digits.length()-i)%3==0) out.append(',');
			out.append(digits.charAt(i));
		}
		return out.toString();
	}
	public static String signed(long value) { return (value>0?"+":"")+group(value); }
	/**
	 * Input is hundredths: 1234 gives +12.34%, -5 gives -0.05%, and zero has no sign.
	 */
	public static String percent(long hundredths) {
		long a=Math.abs(hundredths);
		return (hundredths>0?"+":hundredths<0?"-":"")+group(a/100)+"."+two((int)(a%100))+"%";
	}
	private static String two(int value) { return value<10?"0"+value:Integer.toString(value); }
	private static final String[] WEEKDAY={"월", "화", "수", "목", "금", "토", "일"};

	/**
	 * Measured at a fixed size of 100; ties keep the lower digit.
	 */
	private char widestDigit(boolean bold) {
		char best='0';
		float width=-1f;
		for(char digit='0'; digit<='9'; digit++) {
			float current=tm.width(String.valueOf(digit), 100f, bold);
			if(current>width) { best=digit; width=current; }
		}
		return best;
	}
	private static String wide(String value, char digit) {
		StringBuilder out=new StringBuilder(value.length());
		for(int i=0; i<value.length(); i++) {
			char current=value.charAt(i);
			out.append(current<'0'||current>'9'?current:digit);
		}
		return out.toString();
	}
	/**
	 * Sums keys label/value pairs counted back from the close key, each value reserving price's
	 * width; the trailing value gap is dropped when change is empty.
	 */
	private float legendWidth(float fontSize, String price, String change, int keys) {
		int padKey=px(0.3f*fontSize), padValue=px(0.8f*fontSize);
		float width=0;
		for(int i=4-keys; i<4; i++)
			width+=(float)Math.ceil(tm.width(KEYS[i], fontSize, false))+padKey+
					(float)Math.ceil(tm.width(price, fontSize, true))+padValue;
		return change.isEmpty()?width-padValue:width+tm.width(change, fontSize, true);
	}
	/**
	 * Removes whole code points from the end until the rest plus an ellipsis fits; if nothing
	 * fits, returns an empty string, which text() does not emit.
	 */
	private String fit(String value, float maxWidth, float fontSize, boolean bold) {
		if(value==null) return "";
		if(tm.width(value, fontSize, bold)<=maxWidth) return value;
		int end=value.length();
		while(end>0&&tm.width(value.substring(0, end)+"…", fontSize, bold)>maxWidth)
			end=value.offsetByCodePoints(end, -1);
		return end<=0?"":value.substring(0, end)+"…";
	}
	private static final String[] KEYS={"시", "고", "저", "종"};

	private void rect(int x, int y, int w, int h, int color) {
		if(w>0&&h>0) ops.add(new Rect(x, y, w, h, color));
	}
	/** 점선 — 현재가 선과 전일 종가선이 쓴다 */
	private void dotted(int start, int limit, int y, int width, int gap, int color) {
		// Dashes begin at start, and the last one is cut off at limit.
		for(int x=start; x<limit; x+=width+gap) rect(x, y, Math.min(width, limit-x), 1, color);
	}

	private Text text(String kind, String value, float x, float y, float size, int color,
			boolean bold, int align) {
		// Width is measured even for empty text so callers can advance by it; only non-empty text
		// becomes an op.
		Text item=new Text(kind, value==null?"":value, x, y, size, color, bold, align,
				tm.width(value==null?"":value, size, bold));
		if(!item.text().isEmpty()) ops.add(item);
		return item;
	}

	private static int px(float value) { return Math.round(value); }
	/**
	 * When high is below low the result is low, so a tag taller than its band pins to the top.
	 */
	private static int clamp(int value, int low, int high) { return Math.max(low, Math.min(Math.max(low, high), value)); }
	/**
	 * Edges that only touch do not count as overlapping.
	 */
	private static boolean overlap(float leftA, float rightA, float leftB, float rightB) {
		return leftA<rightB&&rightA>leftB;
	}
}
