"""Builds the inspection report JSON, one turbine unit per call."""
import json
import os


def generate_report_from_java(json_params):
    try:
        params = json.loads(json_params)
    except (TypeError, ValueError) as e:
        raise ValueError("Report parameters are not valid JSON: %s" % e)
    if not isinstance(params, dict):
        raise ValueError("Report parameters must be a JSON object")
    output_path = params.get("output_path")
    if not output_path:
        raise ValueError("output_path is missing")

    template = params.get("template_content")
    if template is not None:
        # First unit of the day: start afresh from the template.
        try:
            report = json.loads(template)
        except (TypeError, ValueError) as e:
            raise ValueError("Template is not valid JSON: %s" % e)
    elif os.path.isfile(output_path):
        # Later unit of the day: add to what output_path holds.
        with open(output_path, encoding="utf-8") as f:
            try:
                report = json.load(f)
            except ValueError as e:
                raise ValueError("Existing report %s is not valid JSON: %s" % (output_path, e))
    else:
        raise FileNotFoundError("No template given and no existing report at %s" % output_path)
    if not isinstance(report, dict):
        raise ValueError("Report must be a JSON object")

    for key in ("test_date", "start_date", "end_date"):
        if params.get(key) is not None:
            report[key] = params[key]

    images = []
    for item in params.get("image_data") or []:
        if not isinstance(item, list) or len(item) != 2:
            raise ValueError("Each image_data entry must be [imagePath, resistance], got %r" % (item,))
        images.append({"path": item[0], "resistance": item[1]})

    units = report.setdefault("units", [])
    if not isinstance(units, list):
        raise ValueError("Report field 'units' must be a list")
    units.append({
        "turbine_id": params.get("turbine_id"),
        "test_date": params.get("test_date"),
        "weather": params.get("weather"),
        "temperature": params.get("temperature"),
        "humidity": params.get("humidity"),
        "images": images,
    })

    parent = os.path.dirname(output_path)
    if parent:
        os.makedirs(parent, exist_ok=True)
    with open(output_path, "w", encoding="utf-8") as f:
        json.dump(report, f, ensure_ascii=False, indent=2)
    return output_path
