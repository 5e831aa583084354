# Stand-in for the BME280 sensor script: writes the reading named by its argument (Temp, Humi
# or Press) from the environment variable BME280_Temp, BME280_Humi or BME280_Press, no newline.
import os
import sys

sys.stdout.write(os.environ["BME280_" + sys.argv[1]])
