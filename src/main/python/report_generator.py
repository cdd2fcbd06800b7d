"""Builds the inspection report JSON, one turbine unit per call."""
import json
import os


def generate_report_from_java(json_params):
    params = json.loads(json_params)
    output_path = params["output_path"]
    template = params.get("template_content")
    if template is not None:
        # The first unit of a day starts afresh from the template.
        report = json.loads(template)
    else:
        # A later unit of the day is added to what output_path holds.
        with open(output_path, encoding="utf-8") as f:
            report = json.load(f)
    for key in ("test_date", "start_date", "end_date"):
        report[key] = params.get(key)
    report.setdefault("units", []).append({
        "turbine_id": params.get("turbine_id"),
        "test_date": params.get("test_date"),
        "weather": params.get("weather"),
        "temperature": params.get("temperature"),
        "humidity": params.get("humidity"),
        "images": [{"path": path, "resistance": resistance} for path, resistance in params.get("image_data", [])],
    })
    os.makedirs(os.path.dirname(output_path) or ".", exist_ok=True)
    with open(output_path, "w", encoding="utf-8") as f:
        json.dump(report, f, ensure_ascii=False, indent=2)
    return output_path
