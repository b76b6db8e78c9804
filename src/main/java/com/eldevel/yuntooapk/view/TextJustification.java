package com.eldevel.yuntooapk.view;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Justifies text by widening the gaps between words, measured with the view's own paint.
 */
public class TextJustification {


    /*
     * Justifies the text of the TextView to the given width.
     */
    public static void justify(TextView textView, float mTextViewWidth) {
        String inputString = textView.getText().toString();

        TextPaint paint = textView.getPaint();
        String output = "";

        ArrayList<String> paragraphsList = new ArrayList<String>();
        paragraphsList = paraBreak(inputString);
        for (int i = 0; i < paragraphsList.size(); i++) {
            String paragraph = paragraphsList.get(i).trim();
            ArrayList<String> lineList = lineBreak(paragraph, paint, mTextViewWidth);
            // Any leading whitespace in the joined text is stripped by replaceFirst.
            output += TextUtils.join(" ", lineList).replaceFirst("\\s*", "").replaceFirst("\\s*", "");
            output += "\n";
        }
        textView.setText(output);
    }

    /*
     * Takes a block of text and break it into paragraphs; it breaks out the paragraphs based on the occurrence of the LF character (\n or 0x0A),
     *
     * Add each paragraph into the an ArrayList and return it.
     */
    public static ArrayList<String> paraBreak(String block) {
        ArrayList<String> paraList = new ArrayList<String>();
        // A run of newlines counts as one break, so blank lines between paragraphs are not kept.
        String[] temp = block.split("\\n+");
        for (String s: temp) {
            paraList.add(s);
        }
        return paraList;
    }

    /*
     * Takes a paragraph and splits it into lines of strings And justifies every line Returns a list of lines as ArrayList
     */
    private static ArrayList<String> lineBreak(String para, Paint p, float boxWidth) {
        String[] temp = para.split("\\s");
        ArrayList<String> line = new ArrayList<String>();
        String word, lastString = "";

        for (String s: temp) {
            // lastString starts empty, so the first word of a line is taken without a leading space.
            String newWord = lastString.isEmpty() ? s : lastString + " " + s;
            if (p.measureText(newWord) <= boxWidth) {
                word = newWord;
            } else {
                line.add(justifyLine(lastString, (int) ((boxWidth - p.measureText(lastString)) / (p.measureText(" ")))));
                word = s;
            }
            lastString = word;
        }
        // The final line of each paragraph is added as is and is not widened.
        line.add(lastString);
        return line;
    }

    /*
     * Takes a line and a value to add number of spaces between each words instead of just one, hence justifying the sentence. Returns the justified line as a String.
     */
    private static String justifyLine(String line, int spaceCount) {
        String[] temp = line.split("\\s");
        String resString = "";
        String space = " ";
        // Each round adds one space to every gap, and any remainder goes to the first gaps.
        // Example: 3 words and 5 spaces give a base gap of 3, with 1 extra after the first word.
        while (temp.length > 1 && spaceCount >= temp.length - 1) {
            space += " ";
            spaceCount -= temp.length - 1;
        }
        int i = 0;
        for (String s: temp) {
            if (i < spaceCount) {
                resString += s + " " + space;
            } else {
                resString += s + space;
            }
            i++;
        }
        return resString;
    }
}
