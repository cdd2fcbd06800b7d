"""Turns the report JSON into a .docx file with python-docx."""
import json
import os

from docx import Document
from docx.shared import Inches

LABELS = {
    "project": "项目名称",
    "inspector": "检测人员",
    "test_date": "检测日期",
    "start_date": "开始日期",
    "end_date": "结束日期",
    "weather": "天气",
    "temperature": "温度",
    "humidity": "湿度",
}


def _text(value):
    if value is None:
        return ""
    if isinstance(value, (dict, list)):
        return json.dumps(value, ensure_ascii=False)
    return str(value)


def _table(doc, rows):
    table = doc.add_table(rows=0, cols=2)
    table.style = "Table Grid"
    for key, value in rows:
        cells = table.add_row().cells
        cells[0].text = LABELS.get(key, key)
        cells[1].text = _text(value)


def json_to_docx(json_content, docx_path):
    report = json.loads(json_content)

    doc = Document()
    doc.add_heading(_text(report.get("title")) or "检测报告", level=0)
    _table(doc, [(k, v) for k, v in report.items() if k not in ("title", "units")])

    for unit in report.get("units") or []:
        doc.add_heading("机组 %s" % _text(unit.get("turbine_id")), level=1)
        _table(doc, [(k, unit.get(k)) for k in ("test_date", "weather", "temperature", "humidity")])
        for number, image in enumerate(unit.get("images") or [], 1):
            path = image.get("path")
            doc.add_paragraph("图片 %d" % number)
            paragraph = doc.add_paragraph()
            try:
                paragraph.add_run().add_picture(path, width=Inches(3))
            except Exception:
                paragraph.add_run("%s (图片缺失)" % _text(path))
            doc.add_paragraph("电阻值: %s" % _text(image.get("resistance")))

    os.makedirs(os.path.dirname(docx_path) or ".", exist_ok=True)
    doc.save(docx_path)
    return docx_path
