/*
 * Extends OptionList with rows of right-aligned labels and left-aligned values placed above the
 * inherited row of items. labels and values are parallel Vectors of InfoBox that share a command
 * id per row; addEntry and setValue call relayout, which clamps the row focus and recomputes every
 * position. Focus is split between selected, indexing the inherited items, and index, indexing the
 * value rows; the shown methods keep at most one of them different from -1, and selectNext and
 * selectPrevious move through items and rows as one cycle. paintAll draws the frame, then the
 * items, then the rows and the focus box.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TwoColumnMenu extends OptionList {

	public TwoColumnMenu(int x, int y, int width, int height, int padding, int spacing, boolean visible,
			int borderColor, boolean filled, int fillColor, int textColor, BitmapFont measurer,
			int labelColor, BitmapFont labelRenderer, int valueColor, BitmapFont valueRenderer) {
		super(x, y, width, height, padding, spacing, visible, borderColor, filled, fillColor, textColor, measurer);
		selected = -1;
		index = -1;
		this.labelRenderer = labelRenderer;
		this.labelColor = labelColor;
		this.valueRenderer = valueRenderer;
		this.valueColor = valueColor;
		labelHeight = this.labelRenderer.getHeight();
		valueHeight = this.valueRenderer.getHeight();
		// Rows take the taller font's height so labels and values of different sizes can be
		// centred on one line.
		rowHeight = Math.max(labelHeight, valueHeight);
	}

	/**
	 * Both boxes carry the same id, which setValue and selectItem match against.
	 */
	public void addEntry(String label, String value, int id) {
		InfoBox infoBox = new InfoBox();
		infoBox.commandId = id;
		infoBox.label = label;
		InfoBox infoBox2 = new InfoBox();
		infoBox2.commandId = id;
		infoBox2.label = value;
		labels.addElement(infoBox);
		values.addElement(infoBox2);
		relayout();
	}

	/**
	 * Loops to labels.size() while reading values; this holds because addEntry always grows both
	 * lists together. Only the first row with the id is updated.
	 */
	public void setValue(int id, String value) {
		int i = labels.size();
		for (int i2 = 0; i2 < i; i2++) {
			InfoBox infoBox = (InfoBox) values.elementAt(i2);
			if (infoBox.commandId != id) {
				continue;
			}
			infoBox.label = value;
			relayout();
			break;
		}
	}

	/**
	 * Returns the value box of the focused row, or null when focus is on the items or nowhere.
	 */
	public InfoBox getFocused() {
		InfoBox obj = null;
		if (index != -1) {
			obj = (InfoBox) values.elementAt(index);
		}
		return obj;
	}

	/**
	 * Has no break, so if several items share the id the last one is selected; when none match,
	 * focus is unchanged.
	 */
	@Override
	public void selectItem(int id) {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			InfoBox elementAt = (InfoBox) items.elementAt(i);
			if (elementAt.commandId != id) {
				continue;
			}
			selected = i;
			index = -1;
		}
	}

	/**
	 * Steps through items, then rows, then back to items; e.g. with 2 items and 3 rows, item 1
	 * moves to row 0 and row 2 moves to item 0. With both at -1 nothing moves.
	 */
	@Override
	public void selectNext() {
		int size = items.size();
		int size2 = labels.size();
		if (selected != -1) {
			if (selected < size - 1) {
				selected++;
				return;
			}
			selected = -1;
			index = 0;
		} else if (index != -1) {
			if (index < size2 - 1) {
				index++;
				return;
			}
			index = -1;
			selected = 0;
		} else {
			selected = -1;
			index = -1;
		}
	}

	/**
	 * Mirror of selectNext: item 0 goes to the last row and row 0 goes to the last item.
	 */
	@Override
	public void selectPrevious() {
		int size = items.size();
		int size2 = labels.size();
		if (selected != -1) {
			if (selected > 0) {
				selected--;
				return;
			}
			selected = -1;
			index = size2 - 1;
		} else if (index != -1) {
			if (index > 0) {
				index--;
				return;
			}
			index = -1;
			selected = size - 1;
		} else {
			selected = -1;
			index = -1;
		}
	}

	@Override
	public void paintAll(Graphics g) {
		paint(g);
		paintItems(g);
		paintEntries(g);
	}

	@Override
	public void layoutItems() {
		int innerWidth = (width - padding * 2);
		int size = items.size();
		int totalWidth = 0;
		for (int i = 0; i < size; i++) {
			InfoBox infoBox = (InfoBox) items.elementAt(i);
			infoBox.width = ((font != null) ? font.stringWidth(infoBox.label) : measurer.getStringWidth(infoBox.label));
			infoBox.height = lineHeight;
			totalWidth += infoBox.width;
		}
		// Splits the leftover width into size+1 equal gaps; e.g. inner 220 with 3 items summing
		// 120 gives 25px gaps. Negative when items overflow.
		int space = (innerWidth - totalWidth) / (size + 1);
		int currentX = padding + space;
		// All items share one y, placed near the bottom edge of the panel.
		int commonY = height - spacing - lineHeight - padY;
		for (int i2 = 0; i2 < size; i2++) {
			InfoBox element = (InfoBox) items.elementAt(i2);
			element.x = currentX;
			element.y = commonY;
			currentX += (element.width + space);
		}
	}

	/**
	 * Gives a row focus when rows exist and nothing is focused, and pulls index back inside the
	 * list.
	 */
	public void relayout() {
		if (labels.size() > 0 && index == -1 && selected == -1) {
			index = 0;
		} else if (index >= labels.size()) {
			index = labels.size() - 1;
		}
		InfoBox label = null;
		int maxLabelWidth = 0;
		int maxValueWidth = 0;
		int limit = labels.size();
		for (int i = 0; i < limit; i++) {
			label = (InfoBox) labels.elementAt(i);
			label.height = labelHeight;
			label.width = ((labelFont == null) ? labelRenderer.getStringWidth(label.label)
					: labelFont.stringWidth(label.label));
			maxLabelWidth = Math.max(maxLabelWidth, label.width);
			InfoBox value = (InfoBox) values.elementAt(i);
			value.height = valueHeight;
			// An empty value is measured as "XXXX" so its focus box keeps a usable width.
			if (value.label.length() == 0) {
				value.width = ((valueFont == null) ? valueRenderer.getStringWidth("XXXX")
						: valueFont.stringWidth("XXXX"));
			} else {
				value.width = ((valueFont == null) ? valueRenderer.getStringWidth(value.label)
						: valueFont.stringWidth(value.label));
			}
			maxValueWidth = Math.max(maxValueWidth, value.width);
		}
		int valueBoxWidth = maxValueWidth + gap * 2;
		int labelSharedX = width / 2;
		int halfAvailable = width / 2 - padding;
		// Chooses the x where labels end and values begin; e.g. width 200, padding 10 gives 90 per
		// half, and labels of 120 with a value box of 40 sum to 160 < 180, so x = 10 + 20/2 + 120
		// = 140.
		if (maxLabelWidth < halfAvailable && valueBoxWidth < halfAvailable) {
			labelSharedX = width / 2;
		} else if (maxLabelWidth + valueBoxWidth < halfAvailable * 2) {
			int extraSpace = halfAvailable * 2 - (maxLabelWidth + valueBoxWidth);
			labelSharedX = padding + extraSpace / 2 + maxLabelWidth;
		} else if (maxLabelWidth < halfAvailable) {
			labelSharedX = padding + maxLabelWidth;
		}
		// These locals shadow the fields: padding here is padding2 and gap is the vertical space
		// between rows, while this.gap below is the horizontal value margin.
		int padding = padding2;
		int row = rowHeight;
		int numLabels = labels.size();
		int padSum = row * numLabels + numLabels * padding + padding;
		int availableHeight = height - spacing * 2 - lineHeight - padding * 2 - spacing;
		int startY = 0;
		int gap = 0;
		int currentRowY = 0;
		// Rows are spread with equal gaps capped at one row height; e.g. 200 available with 2 rows
		// of 20 gives gap 53, capped to 20, and the 60px block is centred with 70 above it. When
		// rows do not fit, they use a fixed gap and the clip in paintEntries cuts off the
		// overflow.
		if (padSum <= availableHeight) {
			int totalRowHeight = numLabels * row;
			gap = (availableHeight - totalRowHeight) / (numLabels + 1);
			int extra = gap;
			if (gap > row) {
				gap = row;
				totalRowHeight = numLabels * row + (numLabels - 1) * gap;
				extra = (availableHeight - totalRowHeight) / 2;
			}
			currentRowY = spacing + extra;
		} else {
			gap = padding;
			currentRowY = spacing + gap;
		}
		int count = labels.size();
		for (int i2 = 0; i2 < count; i2++) {
			label = (InfoBox) labels.elementAt(i2);
			// Labels end at the dividing x; values start one pixel past the horizontal gap, and
			// both are centred vertically within the row.
			label.x = labelSharedX - label.width;
			label.y = currentRowY + (rowHeight - labelHeight) / 2;
			InfoBox value2 = (InfoBox) values.elementAt(i2);
			value2.x = labelSharedX + this.gap + 1;
			value2.y = currentRowY + (rowHeight - valueHeight) / 2;
			currentRowY += rowHeight + gap;
		}
	}

	public void paintEntries(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// After the translate, the clip is in panel coordinates and limits drawing to the inner
		// area.
		g.translate(posX, posY);
		g.setClip(padding, spacing, width - (padding << 1), height - (spacing << 1));
		int color = g.getColor();
		g.setColor(labelColor);
		InfoBox infoBox = null;
		Font font = null;
		if (labelFont != null) {
			font = g.getFont();
			g.setFont(labelFont);
		}
		int size = labels.size();
		for (int i = 0; i < size; i++) {
			infoBox = (InfoBox) labels.elementAt(i);
			if (labelFont == null) {
				labelRenderer.draw(g, infoBox.label, infoBox.x, infoBox.y, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString(infoBox.label, infoBox.x, infoBox.y, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.translate(-posX, -posY);
		if (labelFont != null) {
			g.setFont(font);
		}
		if (valueFont != null) {
			font = g.getFont();
			g.setFont(valueFont);
		}
		g.setColor(valueColor);
		g.translate(posX, posY);
		int size2 = values.size();
		for (int i2 = 0; i2 < size2; i2++) {
			infoBox = (InfoBox) values.elementAt(i2);
			if (valueFont == null) {
				valueRenderer.draw(g, infoBox.label, infoBox.x, infoBox.y, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString(infoBox.label, infoBox.x, infoBox.y, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.translate(-posX, -posY);
		if (valueFont != null) {
			g.setFont(font);
		}
		// Drawn after the values so the frame sits on top; paintFocusBox applies its own
		// translation.
		if (index != -1) {
			paintFocusBox(g, (InfoBox) values.elementAt(index));
		}
		g.setColor(color);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Draws the focus frame gap pixels wider on each side and padding2 pixels taller on each side,
	 * matching the valueBoxWidth that relayout reserves.
	 */
	public void paintFocusBox(Graphics g, InfoBox infoBox) {
		int color = g.getColor();
		g.setColor(borderColor2);
		g.translate(posX, posY);
		g.drawRect(infoBox.x - gap, infoBox.y - padding2, infoBox.width + (gap << 1),
				infoBox.height + (padding2 << 1));
		// Inner frame uses the border colour at half brightness
		g.setColor(
				((borderColor2 & 16711680) >> 16 >> 1) << 16 | ((borderColor2 & 65280) >> 8 >> 1) << 8
						| (borderColor2 & 255) >> 1);
		g.drawRect(infoBox.x - gap + 1, infoBox.y - padding2 + 1, infoBox.width + gap * 2 - 2,
				infoBox.height + padding2 * 2 - 2);
		g.translate(-posX, -posY);
		g.setColor(color);
	}

	private Vector labels = new Vector();

	private Vector values = new Vector();

	private BitmapFont labelRenderer;

	private BitmapFont valueRenderer;

	/**
	 * When set, these system fonts are used instead of the bitmap renderers for measuring and
	 * drawing.
	 */
	private Font labelFont;

	private Font valueFont;

	private int labelColor;

	private int valueColor;

	private int rowHeight;

	private int labelHeight;

	private int valueHeight;

	/**
	 * Row of values holding focus, or -1 when no row has it.
	 */
	private int index;

	private int padding2 = 2;

	private int gap = 3;
}
