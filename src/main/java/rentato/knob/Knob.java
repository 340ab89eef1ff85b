package rentato.knob;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Knob extends JPanel {

  public Knob() {
    _topImage = new BufferedImage(26, 26, BufferedImage.TYPE_INT_ARGB);
    _image = new BufferedImage(39, 36, BufferedImage.TYPE_INT_ARGB);
    initComponents();
    prepareTopImage();
    prepareImage();
    _lblImage.setIcon(new ImageIcon(_image, null));
    _lblImageInvalid.setVisible(!_valid);
    // With the default fields both values are 0, so nothing changes and the label keeps the "0"
    // set in initComponents.
    setIntValue(_defaultIntValue);
    addHierarchyListener(new HierarchyListener() {
      @Override
      public void hierarchyChanged(HierarchyEvent e) {
        // A java.util.Timer created this way has a non-daemon thread. It is cancelled once the
        // knob stops being displayable, and getTimer creates a fresh one on the next use.
        if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
          if (!isDisplayable()) {
            if (_autoRepeatTimer != null) {
              _autoRepeatTimer.cancel();
              _autoRepeatTimer = null;
            }
          }
        }
      }
    });
    // The listener list is still empty while the constructor calls setIntValue, so the null _evt
    // is never delivered.
    _evt = new ChangeEvent(this);
  }

  /**
   * Set existence of value.
   *
   * @param valid true when value exists
   */
  public void setValid(boolean valid) {
    if (_valid != valid) {
      _valid = valid;
      _lblImageInvalid.setVisible(!valid);
    }
  }

  /**
   * Returns the valid value.
   *
   * @return true when value exists
   */
  public boolean getValid() {
    return _valid;
  }

  /**
   * Set tool tip text.
   *
   * @param text tool tip text
   */
  @Override
  public void setToolTipText(String text) {
    super.setToolTipText(text);
    _lblTitle.setToolTipText(text);
    _lblValue.setToolTipText(text);
    _lblImage.setToolTipText(text);
    _lblButtons.setToolTipText(text);
  }

  /**
   * Get tool tip text.
   *
   * @return tool tip text
   */
  @Override
  public String getToolTipText() {
    return super.getToolTipText();
  }

  /**
   * Returns actual value.
   *
   * @return actual value
   */
  public float getFloatValue() {
    return getFloatValue(_intValue);
  }

  private float getFloatValue(int intValue) {
    if (_logarithmic) {
      // When the range spans zero, each side is scaled on its own, so 0 stays 0 and both ends map
      // to themselves. Example: min -50, max 100, value -25 gives relative 0.5, then 0.1255 * -50
      // = -6.27 before dividing.
      if ((_intMaximum > 0) && (_intMinimum < 0)) {
        if (intValue > 0) {
          float relativeValue = (float) intValue / _intMaximum;
          return logCurve(relativeValue) * _intMaximum / _divider;
        } else {
          float relativeValue = (float) intValue / _intMinimum;
          return logCurve(relativeValue) * _intMinimum / _divider;
        }
      } else {
        // Same-sign range: the curve runs from the minimum up. An empty or inverted range yields
        // 0.
        int range = _intMaximum - _intMinimum;
        if (range > 0) {
          float relativeValue = (float) (intValue - _intMinimum) / range;
          return (logCurve(relativeValue) * range + _intMinimum) / _divider;
        } else {
          return 0;
        }
      }
    } else {
      return (float) intValue / _divider;
    }
  }

  /**
   * Returns actual value.
   *
   * @return actual value
   */
  public float getFloat2Value() {
    // Same mapping as getFloatValue but divides by _divider2.
    if (_logarithmic) {
      if ((_intMaximum > 0) && (_intMinimum < 0)) {
        if (_intValue > 0) {
          float relativeValue = (float) _intValue / _intMaximum;
          return logCurve(relativeValue) * _intMaximum / _divider2;
        } else {
          float relativeValue = (float) _intValue / _intMinimum;
          return logCurve(relativeValue) * _intMinimum / _divider2;
        }
      } else {
        int range = _intMaximum - _intMinimum;
        if (range > 0) {
          float relativeValue = (float) (_intValue - _intMinimum) / range;
          return (logCurve(relativeValue) * range + +_intMinimum) / _divider2;
        } else {
          return 0;
        }
      }
    } else {
      return (float) _intValue / _divider2;
    }
  }

  /**
   * Set value.
   *
   * @param floatValue value
   */
  public void setFloatValue(float floatValue) {
    setIntValue(getIntValueOfFloatValue(floatValue));
  }

  /**
   * Returns int value for float value.
   *
   * @param floatValue value
   * @return int value
   */
  public int getIntValueOfFloatValue(float floatValue) {
    // Inverse of getFloatValue. The result is clamped into the int range.
    int res;
    if (_logarithmic) {
      if ((_intMaximum > 0) && (_intMinimum < 0)) {
        if (floatValue > 0) {
          float relativeValue = (floatValue * _divider) / _intMaximum;
          res = round(logCurveReverse(relativeValue) * _intMaximum);
        } else {
          float relativeValue = (floatValue * _divider) / _intMinimum;
          res = round(logCurveReverse(relativeValue) * _intMinimum);
        }
      } else {
        int range = _intMaximum - _intMinimum;
        if (range > 0) {
          float relativeValue = (floatValue * _divider - _intMinimum) / range;
          res = round(logCurveReverse(relativeValue) * range) + _intMinimum;

        } else {
          res = 0;
        }
      }
    } else {
      res = round(floatValue * _divider);
    }
    if (res > _intMaximum) {
      res = _intMaximum;
    }
    if (res < _intMinimum) {
      res = _intMinimum;
    }
    return res;
  }

  /**
   * Snaps a float to the nearest value the knob can show. Example: linear, divider 10, input 1.234
   * gives 12, which returns 1.2.
   */
  public float getFloatValueOfFloatValue(float floatValue) {
    return getFloatValueOfIntValue(getIntValueOfFloatValue(floatValue));
  }

  /**
   * Returns internal int value.
   *
   * @return internal int value
   */
  public int getIntValue() {
    return _intValue;
  }

  /**
   * Set internal int value. The value is clamped to the internal int range.
   *
   * @param intValue internal int value
   */
  public final void setIntValue(int intValue) {
    int oldIntValue = _intValue;
    _intValue = intValue;
    // The minimum check runs last, so when the maximum is below the minimum the value ends at the
    // minimum.
    if (_intValue > _intMaximum) {
      _intValue = _intMaximum;
    }
    if (_intValue < _intMinimum) {
      _intValue = _intMinimum;
    }
    // Work is done only on a real change, so setting the same value again neither repaints nor
    // notifies.
    if (_intValue != oldIntValue) {
      int imageIndex = 0;
      int range = _intMaximum - _intMinimum;
      if (range > 0) {
        // Maps the value onto the mark frames 0..120. Example: range 0..100 and value 50 give
        // round(60.5) = 61. The maximum gives 121, which the clamp below pulls back to 120.
        imageIndex = round((float) (_intValue - _intMinimum) / range * IMAGE_COUNT);
      }
      if (imageIndex < 0) {
        imageIndex = 0;
      }
      if (imageIndex > IMAGE_COUNT - 1) {
        imageIndex = IMAGE_COUNT - 1;
      }
      synchronized (_imageIndexLock) {
        _imageIndex = imageIndex;
      }
      prepareImage();
      _lblImage.repaint();
      refreshValueLabel();
      if (!_listeners.isEmpty()) {
        for (ChangeListener listener
                : _listeners) {
          listener.stateChanged(_evt);
        }
      }
    }
  }

  /**
   * Returns float value for int value.
   *
   * @param intValue int
   * @return float
   */
  public float getFloatValueOfIntValue(int intValue) {
    // Out-of-range input is clamped before conversion, as setIntValue would do.
    int n = intValue;
    if (n > _intMaximum) {
      n = _intMaximum;
    }
    if (n < _intMinimum) {
      n = _intMinimum;
    }
    return getFloatValue(n);
  }

  /**
   * Customize label for a value position.
   * <p>Use when displayIntValue is true</p>
   *
   * @param intValue value
   * @return value as a string
   */
  public String customValueLabel(int intValue) {
    // Override point for the int display. Any plus sign is added in front of the returned text.
    return "" + intValue;
  }

  /**
   * Returns the internal int maximum.
   *
   * @return the internal int maximum
   */
  public int getIntMaximum() {
    return _intMaximum;
  }

  /**
   * Set the internal int maximum.
   *
   * @param intMaximum maximum
   */
  public void setIntMaximum(int intMaximum) {
    // Lowering the maximum below the current value clamps it and notifies listeners.
    _intMaximum = intMaximum;
    refreshValue();
  }

  /**
   * Returns the internal int minimum.
   *
   * @return the internal int minimum
   */
  public int getIntMinimum() {
    return _intMinimum;
  }

  /**
   * Set the internal int minimum.
   *
   * @param intMinimum minimum
   */
  public void setIntMinimum(int intMinimum) {
    _intMinimum = intMinimum;
    refreshValue();
  }

  /**
   * Returns the divider for float value.
   *
   * @return the divider for float value.
   */
  public float getDivider() {
    return _divider;
  }

  /**
   * Set the divider for float value.
   *
   * @param divider the divider for float value.
   */
  public void setDivider(float divider) {
    _divider = divider;
    refreshValueLabel();
  }

  /**
   * Returns the second divider for float value.
   *
   * @return the second divider for float value.
   */
  public float getDivider2() {
    return _divider2;
  }

  /**
   * Set the second divider for float value.
   *
   * @param divider2 the second divider for float value.
   */
  public void setDivider2(float divider2) {
    _divider2 = divider2;
    refreshValueLabel();
  }

  /**
   * Returns the title.
   *
   * @return the title
   */
  public String getTitle() {
    return _lblTitle.getText();
  }

  /**
   * Set the title.
   *
   * @param title title text to display, or null
   */
  public void setTitle(String title) {
    // Null hides the title label. getTitle still returns the previous text.
    if (title == null) {
      _lblTitle.setVisible(false);
    } else {
      _lblTitle.setText(title);
      _lblTitle.setVisible(true);
    }
  }

  /**
   * Returns enable flag.
   *
   * @return enable flag
   */
  @Override
  public boolean isEnabled() {
    return _enabled;
  }

  /**
   * Set enable flag.
   *
   * @param enabled new enable flag
   */
  @Override
  public void setEnabled(boolean enabled) {
    if (_enabled != enabled) {
      _enabled = enabled;
      _lblTitle.setEnabled(_enabled);
      _lblValue.setEnabled(_enabled);
      _lblImage.setEnabled(_enabled);
      // A new icon makes JLabel drop its cached disabled icon, so the greyed image matches the
      // current frame. Only _enabled and the labels change; the panel's own enabled state is not
      // touched.
      _lblImage.setIcon(new ImageIcon(_image, null));
      _lblButtons.setEnabled(_enabled);
      if (!_enabled) {
        // Disabling ends any drag in progress.
        _moving = false;
      }
    }
  }

  /**
   * Returns editable flag.
   *
   * @return editable flag
   */
  public boolean isEditable() {
    return _editable;
  }

  /**
   * Set editable flag.
   *
   * @param editable new editable flag
   */
  public void setEditable(boolean editable) {
    _editable = editable;
  }

  /**
   * Returns displayIntValue flag.
   *
   * @return displayIntValue flag
   */
  public boolean isDisplayIntValue() {
    return _displayIntValue;
  }

  /**
   * Set displayIntValue flag
   *
   * @param displayIntValue new displayIntValue flag
   */
  public void setDisplayIntValue(boolean displayIntValue) {
    _displayIntValue = displayIntValue;
    refreshValueLabel();
  }

  /**
   * Returns unit string.
   *
   * @return unit string
   */
  public String getUnit() {
    return _unit;
  }

  /**
   * Set unit string.
   *
   * @param unit unit string
   */
  public void setUnit(String unit) {
    // Null is stored as "", so the label code can append the unit without a null check.
    if (unit == null) {
      _unit = "";
    } else {
      _unit = unit;
    }
    refreshValueLabel();
  }

  /**
   * Returns rotationMode.
   *
   * @return rotationMode
   */
  public int getRotationMode() {
    return _rotationMode;
  }

  /**
   * Set rotationMode. Rotation modes: 0 - rotation as a circular knob, 1 -
   * rotation up and down
   *
   * @param rotationMode rotationMode
   */
  public void setRotationMode(int rotationMode) {
    _rotationMode = rotationMode;
  }

  /**
   * Add a {@link javax.swing.event.ChangeListener}.
   *
   * @param listener listener to add
   */
  public void addChangeListener(ChangeListener listener) {
    _listeners.add(listener);
  }

  /**
   * Remove a {@link javax.swing.event.ChangeListener}.
   *
   * @param listener listener to remove
   */
  public void removeChangeListener(ChangeListener listener) {
    _listeners.remove(listener);
  }

  /**
   * Returns are - and + buttons visible.
   *
   * @return buttons visible
   */
  public boolean isButtonsVisible() {
    return _buttonsVisible;
  }

  /**
   * Set are - and + buttons visible.
   *
   * @param buttonsVisible buttons visible
   */
  public void setButtonsVisible(boolean buttonsVisible) {
    _buttonsVisible = buttonsVisible;
    _lblButtons.setVisible(_buttonsVisible);
  }

  /**
   * Returns is value visible.
   *
   * @return value visible
   */
  public boolean isValueVisible() {
    return _lblValue.isVisible();
  }

  /**
   * Set is value visible.
   *
   * @param v value visible
   */
  public void setValueVisible(boolean v) {
    _lblValue.setVisible(v);
  }

  /**
   * Returns is value logarithmic (true) or linear (false).
   *
   * @return is value logarithmic
   */
  public boolean isLogarithmic() {
    return _logarithmic;
  }

  /**
   * Set is value logarithmic (true) or linear (false).
   *
   * @param logarithmic is value logarithmic
   */
  public void setLogarithmic(boolean logarithmic) {
    _logarithmic = logarithmic;
  }

  /**
   * Returns count of decimal places.
   * <p>Use when displayIntValue is off.</p>
   * <p>Value -1 displays all decimal places. Default is -1.</p>
   *
   * @return count of decimal places
   */
  public int getDecimalNumbersCount() {
    return _decimalNumbersCount;
  }

  /**
   * Set count of decimal places.
   * <p>Use when displayIntValue is off.</p>
   * <p>Value -1 displays all decimal places. Default is -1.</p>
   *
   * @param decimalNumbersCount count of decimal places
   */
  public void setDecimalNumbersCount(int decimalNumbersCount) {
    _decimalNumbersCount = decimalNumbersCount;
    refreshValueLabel();
  }

  /**
   * Returns default int value.
   *
   * @return default int value
   */
  public int getDefaultIntValue() {
    return _defaultIntValue;
  }

  /**
   * Set default int value.
   *
   * @param defaultIntValue default int value
   */
  public void setDefaultIntValue(int defaultIntValue) {
    _defaultIntValue = defaultIntValue;
  }

  /**
   * Set foreground color.
   *
   * @param color color
   */
  public void setForegroundColor(Color color) {
    _lblTitle.setForeground(color);
    _lblValue.setForeground(color);
  }

  /**
   * Returns foreground color.
   *
   * @return foreground color
   */
  public Color getForegroundColor() {
    return _lblTitle.getForeground();
  }

  /**
   * Set top color.
   *
   * @param color color
   */
  public void setTopColor(Color color) {
    _topColor = color;
    // Pairs with the _topImageLock block in prepareImage, so a half-drawn top image is never
    // copied.
    synchronized (_topImageLock) {
      prepareTopImage();
    }
    prepareImage();
    _lblImage.repaint();
  }

  /**
   * Returns top color.
   *
   * @return top color
   */
  public Color getTopColor() {
    return _topColor;
  }

  /**
   * Returns returnToDefault flag.
   *
   * @return returnToDefault flag
   */
  public boolean isReturnToDefault() {
    return _returnToDefault;
  }

  /**
   * Set returnToDefault flag.
   *
   * @param returnToDefault new returnToDefault flag
   */
  public void setReturnToDefault(boolean returnToDefault) {
    _returnToDefault = returnToDefault;
  }

  /**
   * Returns displayDivider2Value flag.
   *
   * @return displayDivider2Value flag
   */
  public boolean isDisplayDivider2Value() {
    return _displayDivider2Value;
  }

  /**
   * Set displayDivider2Value flag.
   *
   * @param displayDivider2Value new displayDivider2Value flag
   */
  public void setDisplayDivider2Value(boolean displayDivider2Value) {
    _displayDivider2Value = displayDivider2Value;
    refreshValueLabel();
  }

  /**
   * Returns user values.
   *
   * @return user values
   */
  public Object[] getUserValues() {
    return _userValues;
  }

  /**
   * Set user values.<br> internalInt value must be in the range of userValues.<br>
   * This is a linear list of user values associated with the whole range of internal values.<br> Internal values
   * minimum must match the index of the first user value and maximum to the index of the last.
   *
   * @param userValues user values
   */
  public void setUserValues(Object[] userValues) {
    _userValues = userValues;
    if (_displayUserValues) {
      refreshValueLabel();
    }
  }

  /**
   * Returns selected user value.
   *
   * @return selected user value, or null if not found
   */
  public Object getSelectedUserValue() {
    if (_userValues == null) {
      return null;
    }
    // User values are indexed from the minimum. Example: with min -2, element 0 belongs to -2.
    int index = _intValue - _intMinimum;
    if ((index >= 0) && (index < _userValues.length)) {
      return _userValues[index];
    } else {
      return null;
    }
  }

  public String getValueString() {
    return _lblValue.getText();
  }

  private Timer getTimer() {
    if (_autoRepeatTimer == null) {
      _autoRepeatTimer = new Timer("Knob-timer");
    }
    return _autoRepeatTimer;
  }

  /**
   * Sets selected user value. If you've set a linear mapping with the <a href="#setUserValues">setUserValues</a>
   * method, you can use this method to set the internal int value for the specified userValue. If the userValue is not
   * found then internalInt remains unchanged.
   *
   * @param userValue selected user value
   */
  public void setSelectedUserValue(Object userValue) {
    // Does nothing unless user values are displayed. The first equal element wins, and no match
    // leaves the value unchanged.
    if ((_userValues == null) || (!_displayUserValues)) {
      return;
    }
    for (int i = 0; i < _userValues.length; i++) {
      if (_userValues[i].equals(userValue)) {
        setIntValue(i + _intMinimum);
        return;
      }
    }
  }

  /**
   * Returns display user values flag.
   *
   * @return display user values
   */
  public boolean isDisplayUserValues() {
    return _displayUserValues;
  }

  /**
   * Set display user values flag.
   *
   * @param displayUserValues display user values
   */
  public void setDisplayUserValues(boolean displayUserValues) {
    _displayUserValues = displayUserValues;
    refreshValueLabel();
  }

  /**
   * Returns display user text flag.
   *
   * @return display user text
   */
  public boolean isDisplayUserText() {
    return _displayUserText;
  }

  /**
   * Set display user text flag.
   *
   * @param displayUserText display user text
   */
  public void setDisplayUserText(boolean displayUserText) {
    _displayUserText = displayUserText;
    refreshValueLabel();
  }

  /**
   * Returns user text.
   *
   * @return user text
   */
  public String getUserText() {
    return _userText;
  }

  /**
   * Set user text.
   *
   * @param userText user text to display, or null
   */
  public void setUserText(String userText) {
    _userText = userText;
    if (_displayUserText) {
      refreshValueLabel();
    }
  }

  /**
   * Returns display plus flag.
   *
   * @return display plus flag
   */
  public boolean isDisplayPlus() {
    return _displayPlus;
  }

  /**
   * Set display plus flag.
   *
   * @param displayPlus display plus flag
   */
  public void setDisplayPlus(boolean displayPlus) {
    _displayPlus = displayPlus;
    refreshValueLabel();
  }

  /**
   * Returns title font.
   *
   * @return title font
   */
  public Font getTitleFont() {
    return _lblTitle.getFont();
  }

  /**
   * Set title font.
   *
   * @param font font
   */
  public void setTitleFont(Font font) {
    if (_lblTitle != null) {
      _lblTitle.setFont(font);
    }
  }

  /**
   * Returns value font.
   *
   * @return value font
   */
  public Font getValueFont() {
    return _lblValue.getFont();
  }

  /**
   * Set value font.
   *
   * @param font font
   */
  public void setValueFont(Font font) {
    if (_lblValue != null) {
      _lblValue.setFont(font);
    }
  }

  /**
   * Set display text for a specific value.
   *
   * @param intValue int value
   * @param text text to display for the value
   */
  public void addSpecialValue(int intValue, String text) {
    _specialValues.put(intValue, text);
    refreshValueLabel();
  }

  // ---------------------------- private -------------------------------------------
  private void refreshValue() {
    // Parking _intValue at Integer.MAX_VALUE makes setIntValue see a change, so the image, label
    // and listeners refresh even when the clamped value is unchanged. The exception is a clamped
    // value that is itself Integer.MAX_VALUE.
    int value = _intValue;
    _intValue = Integer.MAX_VALUE;
    setIntValue(value);
  }

  private void refreshValueLabel() {
    // Label precedence: user text, then user values, then special values, then the int display,
    // then the float display.
    if (_displayUserText) {
      _lblValue.setText(_userText == null ? _unit : _userText + _unit);
      return;
    }
    if (_displayUserValues) {
      Object o = getSelectedUserValue();
      if (o == null) {
        // Shown when the value has no user value at its index.
        _lblValue.setText("?");
      } else {
        _lblValue.setText(o.toString() + _unit);
      }
      return;
    }
    String s = _specialValues.get(_intValue);
    if (s != null) {
      _lblValue.setText(s);
      return;
    }
    if (_displayIntValue) {
      StringBuilder sb = new StringBuilder();
      if (_displayPlus) {
        if (_intValue > 0) {
          sb.append('+');
        }
      }
      sb.append(customValueLabel(_intValue));
      sb.append(_unit);
      _lblValue.setText(sb.toString());
    } else {
      float n;
      if (_displayDivider2Value) {
        n = getFloat2Value();
      } else {
        n = getFloatValue();
      }
      // Rounds to the requested places. Example: 1.23456 with 2 becomes 1.23. Counts above 6 are
      // not rounded, only cut below. The sign test further down uses the rounded value, so 0.004
      // with 2 places shows no plus.
      switch (_decimalNumbersCount) {
        case 1:
          n = round(n * 10) / 10f;
          break;
        case 2:
          n = round(n * 100) / 100f;
          break;
        case 3:
          n = round(n * 1000) / 1000f;
          break;
        case 4:
          n = round(n * 10000) / 10000f;
          break;
        case 5:
          n = round(n * 100000) / 100000f;
          break;
        case 6:
          n = round(n * 1000000) / 1000000f;
          break;
      }
      StringBuilder sb = new StringBuilder();
      if (_displayPlus) {
        if (n > 0) {
          sb.append('+');
        }
      }

      // Zero places prints a whole number. A negative count prints the full float text.
      if (_decimalNumbersCount == 0) {
        sb.append(round(n));
      } else {
        sb.append(n);
        // Cuts float digits past the requested count, e.g. "0.30000001" with 1 becomes "0.3".
        // Shorter strings are not padded, so 1.5 with 2 stays "1.5".
        if (_decimalNumbersCount > 0) {
          int i = sb.indexOf(".");
          if (i != -1) {
            int len = sb.length();
            i = len - i - 1 - _decimalNumbersCount;
            if (i > 0) {
              sb.delete(len - i, len);
            }
          }
        }
      }

      sb.append(_unit);
      _lblValue.setText(sb.toString());
    }
  }

  private void prepareTopImage() {
    Graphics g = _topImage.getGraphics();
    g.setColor(_topColor);
    g.fillOval(0, 0, 26, 26);
    g.drawImage(
            TOP_SHADOW_IMAGE,
            0,
            0,
            null);
  }

  private void prepareImage() {
    // Layers back to front: scale, coloured top, body, then mark. The locks keep the frame index
    // and top image consistent while a frame is drawn.
    synchronized (_image) {
      Graphics2D g = (Graphics2D) _image.getGraphics();
      // Clears to fully transparent, so pixels from the previous frame do not show through the
      // ARGB image.
      g.setBackground(CLEAR_COLOR);
      g.clearRect(0, 0, _image.getWidth(), _image.getHeight());
      int imageIndex;
      synchronized (_imageIndexLock) {
        imageIndex = _imageIndex;
      }
      g.drawImage(
              SCALE_IMAGE,
              0,
              0,
              null);
      synchronized (_topImageLock) {
        g.drawImage(
                _topImage,
                6,
                7,
                null);
      }
      // The body frames repeat every 16 mark positions.
      g.drawImage(
              BODY_IMAGES[imageIndex % 16],
              4,
              5,
              null);
      g.drawImage(
              MARK_IMAGES[imageIndex],
              4,
              5,
              null);
    }
  }

  /**
   * Piecewise-linear curve over five segments with 0 -> 0 and 1 -> 1. Neighbouring segments meet,
   * e.g. x = 0.6 gives 0.1807655 on both sides. Example: x = 0.5 gives 0.5 * .5526816 - .1508435 =
   * 0.1255. Inputs outside 0..1 extend the end segments.
   */
  private float logCurve(float x) {
    if (x < 0.6f) {
      if (x < 0.2f) {
        return x * .1074519f;
      } else {
        if (x < 0.4f) {
          return x * .2436939f - .0272484f;
        } else {
          return x * .5526816f - .1508435f;
        }
      }
    } else {
      if (x < 0.8f) {
        return x * 1.253445f - .5713013f;
      } else {
        return x * 2.842728f - 1.842728f;
      }
    }
  }

  /**
   * Inverse of logCurve. Its breakpoints are logCurve's outputs at 0.2, 0.4, 0.6 and 0.8, so the
   * segments line up one to one. Example: 0.1255 * 1.80936 + .2729301 = 0.5, which undoes
   * logCurve(0.5).
   */
  private float logCurveReverse(float x) {
    if (x < 0.1807655f) {
      if (x < 0.02149039f) {
        return x * 9.306486f;
      } else {
        if (x < 0.07022917f) {
          return x * 4.103508f + .111814f;
        } else {
          return x * 1.809360f + .2729301f;
        }
      }
    } else {
      if (x < 0.4314544f) {
        return x * .7978016f + .455785f;
      } else {
        return x * .3517748f + .6482252f;
      }
    }
  }

  /**
   * Zero-pads to three digits: 7 -> "007", 42 -> "042".
   */
  private static String fileName3(int index) {
    if (index < 10) {
      return "00" + index;
    } else {
      if (index < 100) {
        return "0" + index;
      } else {
        return "" + index;
      }
    }
  }

  /**
   * Zero-pads to two digits: 7 -> "07".
   */
  private static String fileName2(int index) {
    if (index < 10) {
      return "0" + index;
    } else {
      return "" + index;
    }
  }


  /**
   * Rounds half away from zero: 2.5 -> 3 and -2.5 -> -3.
   */
  private static int round(float value) {
    if (value >= 0) {
      return (int) (value + 0.5f);
    } else {
      return (int) (value - 0.5f);
    }
  }

  private static final Color CLEAR_COLOR = new Color(0, true);
  /**
   * Number of mark frames, one per position from 0 to 120.
   */
  private static final int IMAGE_COUNT = 121;
  private static Image SCALE_IMAGE;
  private static Image TOP_SHADOW_IMAGE;
  private static final Image[] BODY_IMAGES;
  private static final Image[] MARK_IMAGES;

  static {
    URL scaleUrl = Knob.class.getResource("/rentato/knob/scale.png");
    if (scaleUrl != null) {
      SCALE_IMAGE = new ImageIcon(scaleUrl).getImage();
    } else {
      System.err.println("Cannot load image");
      SCALE_IMAGE = null;
    }
    URL topShadowUrl = Knob.class.getResource("/rentato/knob/topShadow.png");
    if (topShadowUrl != null) {
      TOP_SHADOW_IMAGE = new ImageIcon(topShadowUrl).getImage();
    } else {
      System.err.println("Cannot load image");
      TOP_SHADOW_IMAGE = null;
    }
    BODY_IMAGES = new Image[16];
    for (int i = 0; i < 16; i++) {
      // A missing resource only prints a message and leaves that entry null.
      URL bodyUrl = Knob.class.getResource("/rentato/knob/body" + fileName2(i) + ".png");
      if (bodyUrl != null) {
        BODY_IMAGES[i] = new ImageIcon(bodyUrl).getImage();
      } else {
        System.err.println("Cannot load image");
      }
    }
    MARK_IMAGES = new Image[IMAGE_COUNT];
    for (int i = 0; i < IMAGE_COUNT; i++) {
      URL markUrl = Knob.class.getResource("/rentato/knob/mark" + fileName3(i) + ".png");
      if (markUrl != null) {
        MARK_IMAGES[i] = new ImageIcon(markUrl).getImage();
      } else {
        System.err.println("Cannot load image");
      }
    }
  }

  private final BufferedImage _image;
  private final Image _topImage;
  private int _intValue = 0;
  private int _intMaximum = 100;
  private int _intMinimum = 0;
  private float _divider = 1f;
  private float _divider2 = 1f;
  private boolean _logarithmic = false;
  private boolean _enabled = true;
  private boolean _editable = true;
  private boolean _valid = true;
  private boolean _displayIntValue = true;
  private boolean _displayDivider2Value = false;
  private boolean _displayPlus = false;
  private int _decimalNumbersCount = -1;
  private String _unit = "";
  private int _defaultIntValue = 0;
  private int _rotationMode = 0;
  private boolean _buttonsVisible = true;
  private boolean _returnToDefault = false;
  private boolean _displayUserValues = false;
  private Object[] _userValues = null;
  private boolean _displayUserText = false;
  private String _userText = null;
  private int _imageIndex = 0;
  private final Object _imageIndexLock = new Object();
  private Color _topColor = new Color(150, 140, 140);
  private final Object _topImageLock = new Object();
  private boolean _moving = false;
  private int _mouseClickY;
  private float _oldAngle;
  private float _editIncrement;
  private int _editOffset;
  private final List<ChangeListener> _listeners = new LinkedList<>();
  private Timer _autoRepeatTimer = null;
  private TimerTask _task;
  private static final long TIMER_DELAY = 600;
  private static final long TIMER_SPEED = 80;
  private final ChangeEvent _evt;
  private static final float PI2 = (float) Math.PI * 2f;
  private final Map<Integer, String> _specialValues = new HashMap<>();

  private JLabel _lblButtons;
  private JLabel _lblImage;
  private JLabel _lblImageInvalid;
  private JLabel _lblTitle;
  private JLabel _lblValue;

  private void initComponents() {

    _lblTitle = new JLabel();
    _lblValue = new JLabel();
    _lblImageInvalid = new JLabel();
    _lblImage = new JLabel();
    _lblButtons = new JLabel();

    setOpaque(false);
    setLayout(new GridBagLayout());

    _lblTitle.setFont(new Font("Dialog", 0, 10));
    _lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
    _lblTitle.setText("Title:");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    // Negative padding trims the label height.
    gridBagConstraints.ipady = -2;
    add(_lblTitle, gridBagConstraints);

    _lblValue.setFont(new Font("Dialog", 0, 10));
    _lblValue.setHorizontalAlignment(SwingConstants.CENTER);
    _lblValue.setText("0");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipady = -2;
    gridBagConstraints.weightx = 1.0;
    add(_lblValue, gridBagConstraints);

    _lblImageInvalid.setFont(new Font("Dialog", 0, 10));
    _lblImageInvalid.setHorizontalAlignment(SwingConstants.CENTER);
    // Shares grid cell 2 with _lblImage and is shown only while the value is invalid.
    _lblImageInvalid.setIcon(new ImageIcon(getClass().getResource("/rentato/knob/invalid.png")));
    _lblImageInvalid.setFocusable(false);
    _lblImageInvalid.setRequestFocusEnabled(false);
    _lblImageInvalid.setVerifyInputWhenFocusTarget(false);
    _lblImageInvalid.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent evt) {
        // Forwards to the knob handlers, so pressing the invalid marker makes the value valid the
        // same way the knob does.
        _lblImageInvalidMousePressed(evt);
      }

      @Override
      public void mouseReleased(MouseEvent evt) {
        _lblImageInvalidMouseReleased(evt);
      }
    });
    _lblImageInvalid.addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseDragged(MouseEvent evt) {
        _lblImageInvalidMouseDragged(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    add(_lblImageInvalid, gridBagConstraints);

    _lblImage.setFont(new Font("Dialog", 0, 10));
    _lblImage.setHorizontalAlignment(SwingConstants.CENTER);
    _lblImage.setIcon(new ImageIcon(getClass().getResource("/rentato/knob/scale.png")));
    _lblImage.setDoubleBuffered(true);
    _lblImage.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent evt) {
        _lblImageMousePressed(evt);
      }

      @Override
      public void mouseReleased(MouseEvent evt) {
        _lblImageMouseReleased(evt);
      }
    });
    _lblImage.addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseDragged(MouseEvent evt) {
        _lblImageMouseDragged(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    add(_lblImage, gridBagConstraints);

    _lblButtons.setFont(new Font("Dialog", 0, 10));
    _lblButtons.setHorizontalAlignment(SwingConstants.CENTER);
    _lblButtons.setIcon(new ImageIcon(getClass().getResource("/rentato/knob/buttons.png")));
    _lblButtons.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent evt) {
        _lblButtonsMousePressed(evt);
      }

      @Override
      public void mouseReleased(MouseEvent evt) {
        _lblButtonsMouseReleased(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.insets = new Insets(1, 0, 0, 0);
    add(_lblButtons, gridBagConstraints);
  }

  private void _lblButtonsMouseReleased(MouseEvent evt) {
    // Stops the autorepeat started on press. Purge drops the cancelled task from the timer's
    // queue.
    if (_task != null) {
      _task.cancel();
      getTimer().purge();
      _task = null;
    }
  }

  private void _lblImageMouseReleased(MouseEvent evt) {
    if (evt.getButton() == MouseEvent.BUTTON1) {
      _moving = false;
      // Return-to-default happens on release of the left button.
      if (_returnToDefault) {
        setIntValue(_defaultIntValue);
      }
    }
  }

  private void _lblButtonsMousePressed(MouseEvent evt) {
    if (_enabled & _editable) {
      int mx = evt.getX();
      // Button strip hit zones in pixels: below 11 is minus, 15..23 is reset to default, above 27
      // is plus. The gaps between them do nothing.
      if (mx < 11) {
        if (!_valid) {
          setValid(true);
        }
        setIntValue(_intValue - 1);
        // autorepeat
        _task = new TimerTask() {
          @Override
          public void run() {
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                setIntValue(_intValue - 1);
              }
            });
          }
        };
        getTimer().schedule(_task, TIMER_DELAY, TIMER_SPEED);
      } else {
        if ((mx > 14) && (mx < 24)) {
          if (!_valid) {
            setValid(true);
            _intValue = Integer.MAX_VALUE;
          }
          setIntValue(_defaultIntValue);
        } else {
          if (mx > 27) {
            if (!_valid) {
              setValid(true);
            }
            setIntValue(_intValue + 1);
            // autorepeat
            _task = new TimerTask() {
              @Override
              public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                    setIntValue(_intValue + 1);
                  }
                });
              }
            };
            getTimer().schedule(_task, TIMER_DELAY, TIMER_SPEED);
          }
        }
      }
    }
  }

  private void _lblImageMouseDragged(MouseEvent evt) {
    if (_moving) {
      // Rotation centre in label coordinates, matching the 39x36 image.
      int dx = evt.getX() - 19;
      int dy = evt.getY() - 19;
      switch (_rotationMode) {
        case 0: {
          // Skipped because atan2(0, 0) returns 0, which would count as a jump in angle.
          if ((dx == 0) && (dy == 0)) {
            return;
          }
          float newAngle = (float) Math.atan2(dy, dx);
          float angleDelta = newAngle - _oldAngle;
          // Brings the delta into about ±π, so crossing the atan2 seam on the left side does not
          // count as a full turn.
          if (angleDelta > 3.14f) {
            angleDelta -= PI2;
          } else {
            if (angleDelta < -3.14f) {
              angleDelta += PI2;
            }
          }
          // One radian of turning moves range / 5 int units, e.g. 20 units for 0..100, so a full
          // turn covers about 1.26 times the range. The float accumulator keeps slow sub-unit
          // movement from being lost to rounding. It is never clamped, so after overshooting an
          // end the user must turn back past the overshoot before the value moves again.
          _editIncrement += angleDelta * (_intMaximum - _intMinimum) / 5f;
          setIntValue(_editOffset + round(_editIncrement));
          _oldAngle = newAngle;
          break;
        }
        case 1: {
          // Mode 1: each pixel dragged upward adds one int unit, measured from the value at press
          // time.
          setIntValue(_editOffset - evt.getY() + _mouseClickY);
          break;
        }
      }
    }
  }

  private void _lblImageMousePressed(MouseEvent evt) {
    if (_enabled & _editable) {
      if (evt.getButton() == MouseEvent.BUTTON1) {
        // Control-click resets to the default without starting a drag.
        if (evt.isControlDown()) {
          _moving = false;
          if (!_valid) {
            setValid(true);
            // Forces setIntValue to fire even when the default equals the stored value, so
            // listeners hear about the now-valid value.
            _intValue = Integer.MAX_VALUE;
          }
          setIntValue(_defaultIntValue);
          return;
        }
        if (!_valid) {
          setValid(true);
          // Re-announces the current value to listeners once it becomes valid.
          refreshValue();
        }
        int dx = evt.getX() - 19;
        int dy = evt.getY() - 19;
        switch (_rotationMode) {
          case 0: {
            if ((dx == 0) && (dy == 0)) {
              _oldAngle = 0;
            } else {
              _oldAngle = (float) Math.atan2(dy, dx);
            }
            _editIncrement = 0;
            _editOffset = _intValue;
            _moving = true;
            break;
          }
          case 1: {
            _mouseClickY = evt.getY();
            _editOffset = _intValue;
            _moving = true;
            break;
          }
        }
      }
    }
  }

  private void _lblImageInvalidMousePressed(MouseEvent evt) {
    _lblImageMousePressed(evt);
  }

  private void _lblImageInvalidMouseReleased(MouseEvent evt) {
    _lblImageMouseReleased(evt);
  }

  private void _lblImageInvalidMouseDragged(MouseEvent evt) {
    _lblImageMouseDragged(evt);
  }
}
