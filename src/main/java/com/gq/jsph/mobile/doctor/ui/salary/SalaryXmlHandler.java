/*
 * Turns a salary reply into one AddressInfo while SAX parsing runs. As each fixed element closes,
 * its trimmed text fills the status, message, department or month. Name, work number and number
 * are each given a fixed label prefix first. From the ukjq element on, every closing element
 * except Root becomes a "name:text" item. endDocument attaches the collected list to the result.
 * The text buffer comes from BaseXmlHandler and is emptied after every closing element.
 */
package com.gq.jsph.mobile.doctor.ui.salary;

import com.gq.jsph.mobile.doctor.bean.AddressInfo;
import com.gq.jsph.mobile.doctor.bean.BaseBean;
import com.gq.jsph.mobile.doctor.component.xml.BaseXmlHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public final class SalaryXmlHandler extends BaseXmlHandler {

    private List<String> items;
    private AddressInfo result;
    private boolean inItemsBlock;

    public SalaryXmlHandler() {
        items = new ArrayList<String>();
        result = new AddressInfo();
        inItemsBlock = false;
    }

    @Override
    public BaseBean getResult() {
        return result;
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        if (localName.equals("result"))
            result.status = text.trim();
        else if (localName.equals("msg"))
            result.message = text.trim();
        else if (localName.equals("uname")) {
            String nameText = String.format("%1$s:%2$s", "姓名", text.trim());
            result.setName(nameText);
        } else if (localName.equals("ugh")) {
            String numberText = String.format("%1$s:%2$s", "工号", text.trim());
            result.setWorkNumber(numberText);
        } else if (localName.equals("ugzh")) {
            String numberText = String.format("%1$s:%2$s", "编号", text.trim());
            result.setNumber(numberText);
        } else if (localName.equals("udept"))
            result.setDepartment(text.trim());
        else if (localName.equals("ukjq")) {
            result.setMonth(text.trim());
            // Marks the start of the free-form salary fields. For example, a later
            // <Base>3000</Base> becomes the item "Base:3000".
            inItemsBlock = true;
        } else if (inItemsBlock && !localName.equals("Root")) {
            String salaryField = String.format("%1$s:%2$s", localName, text.trim());
            items.add(salaryField);
        }
        // Emptying the buffer here makes each element's text start empty, so text from one element
        // does not run into the next.
        clearBuffer();
    }

    @Override
    public final void endDocument() throws SAXException {
        super.endDocument();
        result.setSalaryItems(items);
    }
}
