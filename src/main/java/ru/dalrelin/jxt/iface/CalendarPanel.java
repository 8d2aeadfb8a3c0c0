package ru.dalrelin.jxt.iface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import ru.dalrelin.jxt.iface.action.DayLabelAction;
import ru.dalrelin.jxt.iface.action.RollMonthAction;
import ru.dalrelin.jxt.iface.data.JXTDateFormatter;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTstruct;

/**
 * Класс отображает окно с одним или несколькими календарями.
 * Текущий день выделяется рамкой цвета фуксии.
 */
public class CalendarPanel extends JPanel {
    public static final String DEFAULT_CALENDAR_PATTERN = "MMMMMMMMM yyyy";
    public static final int DEFAULT_CALENDAR_WIDTH = 160;
    public static final int DEFAULT_CALENDAR_HEIGHT = 160;
    public static final int CALENDAR_INDEX = 0, MAT_PANEL_CHILD = CALENDAR_INDEX; //Место сетки дней в matPanel
    public static final Color CURRENT_DAY_BG_COLOR = Color.PINK; //Цвет текущего дня
    public static final Color REGULAR_DAY_BG_COLOR = Color.WHITE; //Цвет фона в будни
    public static final Color WEEKEND_DAY_BG_COLOR = new Color(219, 234, 245); //Цвет фона дней выходных
 
    //Имена полей для работы с событиями
    public static final String ELEMENT_ACTION_STATUS = "status";
    public static final String ELEMENT_ACTION_DATE = "date";


    private final int MIN_SIZE = 100;
    /**
     * Maps the level letter in a delta string to a Calendar field. Keys are lowercase only, so
     * setDelta lowercases the letter before lookup.
     */
    public static HashMap deltaLevels = new HashMap();
    static {
        deltaLevels.put("m", new Integer(Calendar.MONTH));
        deltaLevels.put("d", new Integer(Calendar.DAY_OF_MONTH));
        deltaLevels.put("y", new Integer(Calendar.YEAR));
        deltaLevels.put("w", new Integer(Calendar.WEEK_OF_MONTH));
    }
    /**
     * Working calendar that drawing and setActions move around. Every method that moves it puts it
     * back on currentDate before returning, because later drawing reads it as the starting month.
     */
    private Calendar c;
    private final String ICON_PREV = "/icons/prev.gif";
    private final String ICON_NEXT = "/icons/next.gif";
    private Date currentDate; //Текущая дата
    private Date startDate; //Стартовая дата
    private boolean isChanged = false;
    private JPanel matPanel, //Основной Mat
                   colorDescription;
    private HashMap dayLabels;
    private JXTDateFormatter dateFormatter;
    private int panelNumber = 1, //Количество месяцев для отображения
                delta = 1; //На сколько единиц перемещать прокрутку
    private int deltaLevel = Calendar.MONTH; //Дни, месяцы или года
    private String pattern = DEFAULT_CALENDAR_PATTERN, //Паттерн для заголовка
                   fieldName = "";
    private HashMap actions; //Номера дней для раскрашивания в различные цвета
    private boolean drawTodayButton = true,
                    drawDayPanel = true;
    private DayLabelAction dayAction;
    private HashMap statuses; //Коды действий и связанные с ними цвет и описание
    private int monthWidth = DEFAULT_CALENDAR_WIDTH, //Ширина 1го месяца
                monthHeight = DEFAULT_CALENDAR_HEIGHT; //Высота
 
    /**
     * Both dates get their own copy of dateValue's time, so a null dateValue means "now". The
     * calendar takes the formatter's user locale, and that locale sets the first day of the week
     * used in drawMonth.
     */
    public CalendarPanel(Date dateValue, JXTDateFormatter df) {
        dateFormatter = df;
        setDayAction(new DayLabelAction(this)); //По умолчанию
        currentDate = new Date(); startDate = new Date();
        if (dateValue != null) {
            currentDate.setTime(dateValue.getTime()); startDate.setTime(dateValue.getTime());
        }
        c = Calendar.getInstance(df.getUserLocale());
        c.setTime(currentDate); //Сохранинм текущую дату
    }

    public JPanel createGui( ) {
        matPanel = new JPanel(new BorderLayout());
        matPanel.setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), fieldName), new EmptyBorder(3, 3, 3, 3)));
 
        //Добавляем панель для отрисовки календаря
        matPanel.add(drawCalendar(), BorderLayout.CENTER, CALENDAR_INDEX);
       
        //Добавляем кнопку 'Сегодня', если необходимо
        if (isDrawTodayButton()) {
            JButton todayButton = new JButton("Сегодня");
            todayButton.setOpaque(true);
            todayButton.setBackground(new Color(70, 130, 180));
            todayButton.setForeground(Color.WHITE);
            todayButton.addActionListener(new RollMonthAction(this, CALENDAR_INDEX));
            JPanel todayPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 1));
            // The panel is one pixel wider than the button it holds. Two months of 160 give a 321
            // panel and a 320 button.
            todayPanel.setPreferredSize(new Dimension(monthWidth * panelNumber + 1, 31));
            todayButton.setPreferredSize(new Dimension(monthWidth * panelNumber, 30));
            todayPanel.add(todayButton);
            matPanel.add(todayPanel, BorderLayout.SOUTH);
        }

        //Добавлем панель назаначения цветов, если необъодимо
        if (statuses != null) matPanel.add(drawDescriptionPanel( ), BorderLayout.EAST);
        return matPanel;
    }

    /**
     * Формирует основную панель календаря
     */
    public JPanel drawCalendar( ) {
        JPanel matCalendar = new JPanel(new GridBagLayout());
        dayLabels = new HashMap();
 
        //Сохарняем текущие месяц-год
        int curMonth = c.get(Calendar.MONTH), curYear = c.get(Calendar.YEAR);
        for (int i = 0; i < panelNumber; i++) {
            JPanel monthPanel = new JPanel(new BorderLayout());
            monthPanel.add(drawMonthTitle(i), BorderLayout.NORTH); //Добавляем заголовок месяца
            //Если необходимо рисовать дни
            if (isDrawDayPanel()) {
                monthPanel.setPreferredSize(new Dimension(monthWidth, monthHeight));
                monthPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

                monthPanel.add(drawMonth(curYear, curMonth), BorderLayout.CENTER);
            }
            matCalendar.add(monthPanel);
            // Each panel reads its title and days from c, so c must move one month per panel.
            // Calendar.add clamps the day, so 31 January becomes the last day of February.
            c.add(Calendar.MONTH, 1);  //Переходим на слеюущий месяц
        }
        // Puts c back on currentDate, which undoes the panelNumber monthly steps.
        c.clear(); c.setTime(currentDate); //еще раз сохранинм текущую дату
        return matCalendar;
    }

    /**
     * Рисует заголовок календаря с указанием текущего месяца
     * @return      Возвращает панель заголовка месяца
     */
    public JPanel drawMonthTitle(int position) {
        JPanel titlePanel = new JPanel();
        titlePanel.setBackground(new Color(70, 130, 180));
 
        // c already points at the month of this panel, because drawCalendar moves it before each
        // call.
        Date d = new Date(c.getTimeInMillis()); //Дата для отображения на закладке
        JLabel my = new JLabel(dateFormatter.formatDate(d, pattern));
        my.setForeground(Color.WHITE);
        //Если это первый календарь, рисуем кнопку прокрутки назад
        if (position == 0) titlePanel.add(createRollButton(ICON_PREV, "previous", -delta));
 
        //Если текущий календарь находится между первым и последним
        if (position > 0 && position < panelNumber - 1) {
            //Заполняем разрыв для будущей кнопки после заголовков
            JButton empty = new JButton(" ");
            empty.setOpaque(true);
            empty.setBorderPainted(false);
            empty.setBackground(new Color(70, 130, 180));
            empty.setForeground(new Color(70, 130, 180));
            empty.setPreferredSize(new Dimension(1, 20));
            titlePanel.add(empty);
        }
        titlePanel.add(my);
 
        //Если это тсталась 1 панель календаря для заголовка
        if (position == panelNumber - 1) {
            JButton nb = createRollButton(ICON_NEXT, "next", delta);
            //Значит по нажатию на эту кнопку будет совершено действие
            nb.setDefaultCapable(true);
            titlePanel.add(nb); //Добавляем кнопку прокрутки вперед
        }
        return titlePanel;
    }

    private JButton createRollButton(String iconPath, String text, int d) {
        Icon icon = InterfaceUtils.createImageIcon(iconPath, null);
        JButton rollButton = new JButton(icon);
        // The border is hidden only when the icon loaded. A missing icon leaves a plain bordered
        // 20x20 button with a tooltip.
        if (icon != null) rollButton.setBorderPainted(false);
        if (text != null) rollButton.setToolTipText(text);
        rollButton.setPreferredSize(new Dimension(20, 20));
        rollButton.setOpaque(true);
        rollButton.setBackground(new Color(70, 130, 180));
        rollButton.addActionListener(new RollMonthAction(this, d, deltaLevel));
        return rollButton;
    }

    /**
     * Рисует область с указанием цветовой схемы
     */
    public JPanel drawDescriptionPanel() {
        colorDescription = new JPanel();
        colorDescription.setLayout(new BoxLayout(colorDescription, BoxLayout.Y_AXIS));
        ArrayList descriptions = new ArrayList();
        for (Iterator it = statuses.keySet().iterator(); it.hasNext();) {
            //Добавляем объекты ActionStatusBean
            descriptions.add(statuses.get(it.next()));
        }
        // Sorting goes by ActionStatusBean.position, so the legend keeps the order of codes in the
        // setStatusCode string, not the HashMap order.
        Collections.sort(descriptions); //Сортируем привязочные объекты
        //Переберем все цвета, связанные с описанием
        for (Iterator it = descriptions.iterator(); it.hasNext();) {
            ActionStatusBean status = (ActionStatusBean) it.next();
            JLabel label = new JLabel(status.getDescription());
            label.setOpaque(true);
            label.setBackground(status.getColor());
            colorDescription.add(label);
            colorDescription.add(Box.createVerticalStrut(5)); //Создадим разрыв
        }
        return colorDescription;
    }

    /**
     * Создает компоненты дней календаря
     * @param curYear     Текущий гол
     * @param curMonth    Текущий месяц
     */
    public JPanel drawMonth(int curYear, int curMonth) {        
        // Seven columns, one per weekday; the rows (the weekday header and the weeks) follow from
        // the number of cells.
        JPanel calendarPanel = new JPanel(new GridLayout(0, c.getActualMaximum(Calendar.DAY_OF_WEEK)));
        calendarPanel.setBackground(Color.WHITE);

        //Получаем названия дней недели в текущей локали
        String[] weekDayNames = dateFormatter.getDateFormatSymbols().getShortWeekdays();
 
        //Получаем номер первого дня недели
        int firstDayNum = c.getFirstDayOfWeek(), j = 0;
        // converter maps a Calendar weekday constant (1 = Sunday … 7 = Saturday) to a grid column
        // counted from the locale's first day. With Monday first, Monday..Saturday map to 0..5 and
        // Sunday to 6. The weekday array starts at index 1, which is why the second loop starts at
        // 1.
        int[] converter = new int[weekDayNames.length];
        for(int i = firstDayNum; i < weekDayNames.length; i++) {
            calendarPanel.add(createLabel(weekDayNames[i], new Color(135, 206, 250), Color.WHITE));
            converter[i] = j++; //Делаем ассоциативный массив номера дня -> номер дня по порядку
        }
 
        //Далее переберем дни до тех пор пока не будет найден день недели с начальным номером
        for(int i = 1; i < firstDayNum; i++) {
            calendarPanel.add(createLabel(weekDayNames[i], new Color(135, 206, 250), Color.WHITE));
            converter[i] = j++; //Ассоциативный массив
        }
        //Теперь рисуем дни
        int curDay = c.get(Calendar.DAY_OF_MONTH);
        // The weekday of the 1st sets how many blank cells lead the first row. The day is then
        // restored, so the current-day test and later callers still see c's own day.
        c.set(Calendar.DAY_OF_MONTH, 1);  //Сбросим день
        int firstDay = c.get(Calendar.DAY_OF_WEEK); //В этот день будет добавлена нумерация
        c.set(Calendar.DAY_OF_MONTH, curDay); //сбросим день
        int monthDay = 1, wc = 0;
        while (monthDay <= c.getActualMaximum(Calendar.DAY_OF_MONTH)) { //Пока не последний день в месяце
            for (int weekDay = 0; weekDay < 7; weekDay++) { //7 дней в неделе
                CalendarLabel dayLabel = createLabel("", REGULAR_DAY_BG_COLOR, Color.BLACK);
                // Blank cells appear only in the first week (wc 0), before the column of the 1st.
                if (weekDay < converter[firstDay] && wc < 1) {
                    //Пока указанный день недели не доходит до первого дня месяца
                    calendarPanel.add(dayLabel);
                } else {
                    // Key format is day, a dot, zero-based month and year. 5 March 2024 gives
                    // "5.22024". setActions and paintCalendar must build keys the same way.
                    String dayNum = "" + monthDay + "." + c.get(Calendar.MONTH) + c.get(Calendar.YEAR);
                    dayLabel.setText(monthDay + ""); //Наименование дня
                    dayLabel.setDayOfLabel(monthDay);
                    dayLabel.setMonthOfLabel(c.get(Calendar.MONTH));
                    dayLabel.setYearOfLabel(c.get(Calendar.YEAR));
                    //Если текущий день и месяц совпадают с текущими, рисуем цветом фуксия
                    if (monthDay == c.get(Calendar.DAY_OF_MONTH) &&
                        c.get(Calendar.MONTH) == curMonth &&
                        c.get(Calendar.YEAR) == curYear) dayLabel.setCurrent(true);
 
                    //Подготавливаем цвета для дня
                    paintDay(dayLabel, dayNum);
                    dayLabel.addMouseListener(dayAction);
                    calendarPanel.add(dayLabel);

                    //Добавляем объект в коллекцию объектов
                    dayLabels.put(dayNum, dayLabel);

                    monthDay++; //Увеличиваем счетчик дня месяца
                    // Leaves the week loop after the last day, so the final row is not padded to 7
                    // cells.
                    if (monthDay > c.getActualMaximum(Calendar.DAY_OF_MONTH)) break;
                }    
            }
            wc++; //Следующая неделя
        }
        return calendarPanel;
    }

    public void paintCalendar() {
        // Recolours labels already drawn from the actions map. The current day is skipped so it
        // keeps its magenta border. Days not in the map get their plain colour from paintDay.
        if (actions == null) return;
        for (Iterator it = dayLabels.keySet().iterator(); it.hasNext();) {
            String date = (String) it.next();
            CalendarLabel label = (CalendarLabel) dayLabels.get(date);
            if (!actions.containsKey(date)) paintDay(label, date);
            else if (!label.isCurrent()) {
                label.setBackground((Color) actions.get(date));
                label.setBorder(new LineBorder(Color.WHITE, 1));
            }
        }
    }

    /**
     * Рисует день с соотвествии с картой событий
     */
    public void paintDay(CalendarLabel day, String dayNum) {
        // With no actions map, only the current-day border and the weekday or weekend background
        // apply. The current day keeps the background createLabel gave it.
        if (actions == null) {
            day.setBorder(new LineBorder(Color.WHITE, 2));
            if (day.isCurrent()) day.setBorder(new LineBorder(Color.MAGENTA, 2));
            else if (day.isWeekend()) day.setBackground(WEEKEND_DAY_BG_COLOR);
            else day.setBackground(REGULAR_DAY_BG_COLOR);
            return;
        }

        Color dayColor = null;     
        day.setBorder(new LineBorder(Color.WHITE, 2));
        // An action colour takes priority over the weekend colour but not over the current-day
        // border.
        if (dayNum != null) dayColor = (Color) actions.get(dayNum);
        //Условия раскарски для текущего дня
        if (day.isCurrent()) day.setBorder(new LineBorder(Color.MAGENTA, 2));
        else if (dayColor != null) day.setBackground(dayColor);
        else if (day.isWeekend()) day.setBackground(WEEKEND_DAY_BG_COLOR);
        else day.setBackground(REGULAR_DAY_BG_COLOR);
    }

    /**
     * Создает надпись для отрисовки
     */
    private CalendarLabel createLabel(String text, Color bg, Color fg) {
        CalendarLabel label = new CalendarLabel(text, SwingConstants.CENTER);
        label.setOpaque(true);
        if (bg != null) label.setBackground(bg);
        if (fg != null) label.setForeground(fg);
        return label;
    }

    //#########################################################################################
    //Get & Set
    //#########################################################################################
 
    public Date getDate() { return currentDate; }
    public Date getStartDate() { return startDate; }
    public boolean isDateChanged() { return isChanged; }
    public void setIsChanged(boolean val) {isChanged = val; }
    public JPanel getMatPanel() { return matPanel; }
    public Calendar getCalendar() { return c; }
    public HashMap getDayLabels() { return dayLabels; }

    /**
     * Смотрит дельту и дельта_левелы и соханряет результат в соответстующих полях
     * Левлы дельт:
     *  по дням    : d
     *  по месяцам : m
     *  по годам   : y
     *  по неделям : w
     * @param d  Строка формата: новое_значение_прокрутки +  левал значения (дни,месяцы,года)
     */
    public void setDelta(String d) {
        // Accepts a count and an optional level letter, such as "2d", "4 Y" or "8". A bare number
        // rolls by months. Input that fails the pattern leaves delta and deltaLevel as they were.
        // A count too big for an int throws NumberFormatException.
        d = (d == null) ? null : d.trim();
        if (d == null || "".equals(d)) return;

        Pattern p = Pattern.compile("^(\\d+)\\s*([dmywDMYW])*");
        Matcher m = p.matcher(d);
        if (!m.matches()) {
            System.out.println("Invlid format for attribute 'delta'. Must be a digit in conjunction with character: d, m, y or w" +
                               " or a digit only. For example: 2d, 4y, 1m, 2w, 8");
            return;
        }

        String digit = m.group(1), level = m.group(2);
        delta = new Integer(digit);
        deltaLevel = (level == null || "".equals(level)) ? Calendar.MONTH
                                       : ((Integer) deltaLevels.get(level.toLowerCase())).intValue();
    }

    public void setPanelNumber(String n) {
        n = (n == null) ? null : n.trim();
        // Blank gives one month. Text that is not a number throws NumberFormatException.
        if (n == null || "".equals(n)) panelNumber = 1;
        else panelNumber = new Integer(n);
    }

    public void setPattern(String p) {
        p = (p == null) ? null : p.trim();
        if (p == null || "".equals(p)) pattern = DEFAULT_CALENDAR_PATTERN;
        else pattern = p;
    }

    public void setFieldName(String f) {
        f = (f == null) ? null : f.trim();
        // Unlike the other setters, an empty string is kept, so the border title is blank.
        if (f == null) fieldName = "";
        else fieldName = f;
    }

    public boolean isDrawTodayButton( ) {    return drawTodayButton;  }
    public void setDrawTodayButton(String p) {
        p = (p == null) ? null : p.trim();
        // Blank keeps the button. Any other text except "true" (case ignored) turns it off.
        if (p == null || "".equals(p)) drawTodayButton = true;
        else drawTodayButton = new Boolean(p).booleanValue();
    }

    public void setDayAction(DayLabelAction action) { dayAction = action; }
    public HashMap getActions( ) {   return actions;   }
    public void setActions(HashMap map) {  actions = map; }

    /**
     * Устанавливает карту действий из массива структур с датой и статусом события.
     */
    public void setActions(JXTobject[] obj) {
        // A null array keeps the current map. Otherwise the map is rebuilt, and a later entry for
        // the same date overwrites an earlier one.
        if (obj == null) return;
        actions = new HashMap();
        for (int i = 0; i < obj.length; i++) {
            if (!(obj[i] instanceof JXTstruct)) 
                System.out.println("Array items MUST be of type of JXTstruct "+obj[i]);
            else {
                JXTstruct struct = (JXTstruct) obj[i];
                Date actionDate = null;
                try {
                    // The date value is epoch milliseconds as text. Items that do not parse are
                    // skipped.
                    long d = new Long(struct.getValue(ELEMENT_ACTION_DATE).toString().trim()).longValue();
                    actionDate = new Date(d);
                } catch (NumberFormatException ex) {
                    System.out.println("Incorrect value of the date attribute");
                    continue;
                }
                c.setTime(actionDate);
                // An unknown status code, or statuses not yet set, gives the regular-day colour.
                // setStatusCode must run first for status colours to apply.
                ActionStatusBean status = (statuses != null) ?
                                          (ActionStatusBean) statuses.get(struct.getValue(ELEMENT_ACTION_STATUS).toString().trim())
                                          : null;
                                                            
                actions.put("" + c.get(Calendar.DAY_OF_MONTH) + "." + c.get(Calendar.MONTH) +
                            c.get(Calendar.YEAR), ((status == null) ? REGULAR_DAY_BG_COLOR : status.getColor()));
            }
        }
        // c was moved to each action date, so it is reset for drawing.
        c.clear(); c.setTime(currentDate); //еще раз сохранинм текущую дату
    }

    public void setStatusCode(String property) {
        if (property == null) return;
        statuses = new HashMap();
        // Tokens are "code=description=color" separated by ";". Empty tokens are skipped. A
        // malformed token throws, and the map keeps the tokens read before it.
        StringTokenizer tokenizer = new StringTokenizer(property, ";");
        int position = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            ActionStatusBean status = new ActionStatusBean(token, position);
            statuses.put(status.getCode(), status);
            position++;
        }
    }
 
    public HashMap getStatuses( ) {  return statuses;   }

    public void setMonthHeight(String height) {
        height = (height == null) ? null : height.trim();
        int h = 0;
        if (height != null && !"".equals(height)) h = new Integer(height).intValue();
        // Only values above MIN_SIZE are taken. Anything else, blank included, falls back to the
        // default. Non-numeric text throws NumberFormatException.
        if (h > MIN_SIZE) monthHeight = h;
        else monthHeight = DEFAULT_CALENDAR_HEIGHT;  //По умолчаниюи избежание неверного стького ввода
    }

    public void setMonthWidth(String width) {
        width = (width == null) ? null : width.trim();
        int w = 0;
        if (width != null && !"".equals(width)) w = new Integer(width).intValue();
        if (w > MIN_SIZE) monthWidth = w;
        else monthWidth = DEFAULT_CALENDAR_WIDTH;
    }

    public void setDrawDayPanel(String drawDayPanel) {
        // Only "false" (case ignored) hides the days. null and any other text keep them.
        if ("false".equalsIgnoreCase(drawDayPanel)) this.drawDayPanel = false;
        else this.drawDayPanel = true;
    }

    public boolean isDrawDayPanel( ) {  return drawDayPanel;  }

    /**
     * Класс для сохнанения ассоциаций код события <-> цвет события <-> описание события
     */
    private class ActionStatusBean implements Comparable {
        private String code, description;
        private Color color;
        private int position;
 
        public ActionStatusBean() {
            color = REGULAR_DAY_BG_COLOR; //По умолчанию цвет REGULAR_DAY_BG_COLOR
        }

        public ActionStatusBean(String property, int position) {
            String[]  parts = property.split("=");
            // Needs exactly three parts. String.split drops trailing empty parts, so "a=b=" counts
            // as two and throws.
            if (parts == null || parts.length != 3) {
                throw new RuntimeException("Illegal description of status code!" + property);
            }
            setCode(parts[0]);
            setDescription(parts[1]);
            setColor(parts[2]);
            this.position = position;
        }

        /**
         * Orders by position in the status string. Equal positions compare as 0.
         */
        public int compareTo(Object o) {
            ActionStatusBean status = (ActionStatusBean) o;
            if (position == status.getPosition()) return 0;
            else if (position > status.getPosition()) return 1;
            else return -1;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String value) {
            code = ((value == null) ? null : value.trim());
            if (code == null) throw new RuntimeException("Code of action was not defined!");
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String value) {
            description = ((value == null) ? null : value.trim());
            if (description == null) System.out.println("Description for the code " + code + " was not specified!");
        }

        public Color getColor() {
            return color;
        }

        public void setColor(String value) {
            String cn = ((value == null) ? null : value.trim());
            if (cn == null) color = REGULAR_DAY_BG_COLOR;
            else color = InterfaceUtils.getColor(cn);
        }

        public int getPosition() {
            return position;
        }
    }
}
